/*
 * Runs the back end's sequence by hand. It loads the Eagle Eye platform info by class name and
 * creates two VMS devs from its template factory under a node dev. It then reads the account,
 * bridges and cameras from an already running simulator. Finally it stores the access token as an
 * encryption key and cross-authenticates the first VMS with it.
 */
@file:JvmName("EagleEyeBackEndExample")

package z9.drivers.video.eagleeye

import z9.db.HibernateTestHelper
import z9.drivers.video.VideoCrossAuthenticator
import z9.drivers.video.eagleeye.api_sim.EagleEyeApiSimConfig
import z9.om.Account
import z9.om.Node
import z9.om.api.DevCreationTemplateType
import z9.om.cred.encryptionkeys.EncryptionKey
import z9.om.cred.encryptionkeys.EncryptionKeyRef
import z9.om.dev.Dev
import z9.om.dev.DevType
import z9.om.dev.types.VMS
import z9.om.evt.EvtDevRef
import z9.platform.DevPlatformInfoHolder

/** Plays the back end's part: loads and calls the driver as the back end does, against the simulator started first. */
fun main() {
    val session = HibernateTestHelper.openSession()
    // The holder is loaded by name and cast to the interface, as the back end does, so this code
    // does not reference its class at compile time.
    val info = (Class.forName("z9.platform.video.EagleEyeDevPlatformInfoHolder")
        .getDeclaredConstructor().newInstance() as DevPlatformInfoHolder).getInstance()
    println("Platform ${info.devPlatform}: dev types ${info.devTypes.toList()}, actions ${info.actionCapabilities.actionTypes.toList()}, event codes ${info.evtCodes}")

    val node = Node().also { session.save(it) }
    val account = Account().also { session.save(it) }
    val parent = Dev().also {
        it.devType = DevType.NODE_DEV
        it.name = "Node"
        session.save(it)
    }
    // getValue throws if the platform registers no factory for this type; the factory is built
    // through its no-argument constructor.
    val factory = info.templateFactories.getValue(DevCreationTemplateType.VMS_EAGLE_EYE).getDeclaredConstructor().newInstance()
    val vmsList = List(2) {
        val params = factory.createDevCreationTemplateParams(DevCreationTemplateType.VMS_EAGLE_EYE)
        params.physicalParent = EvtDevRef(parent.devType)
        val data = factory.createTemplateData(node.id, "en", params, emptyList())
        // single and the cast throw unless the template yields exactly one dev and that dev is a
        // VMS.
        val vms = data.generateData(session, node, parent, account).devs.single() as VMS
        session.save(vms)
        println("Created ${vms.name}: platform ${vms.devPlatform}, authentication ${vms.devConfig.authenticationType}")
        vms
    }

    val config = EagleEyeApiSimConfig()
    // The eagleEyeAuthUrl property overrides the default plain auth URL, for example to use the
    // HTTPS connector. The ports must match those of the simulator started beforehand.
    val authUrl = System.getProperty("eagleEyeAuthUrl", "http://localhost:${config.authListenPort}")
    val client = EagleEyeApiClient("", authUrl, config.validClientId, config.validClientSecret, config.validRefreshToken)
    client.baseUrl = client.refreshAccessToken().httpsBaseUrl.toString()
    println("${client.getAccountSelf()} at ${client.baseUrl}")
    client.listBridges().forEach { println("$it online=${EagleEyeApiClient.isOnline(it.status)}") }
    client.listCameras().forEach { println("$it online=${EagleEyeApiClient.isOnline(it.status)}") }

    val token = client.accessToken!!
    session.save(EncryptionKey().also {
        it.keyIdentifier = "een-access-token"
        it.bytes = token.toByteArray(Charsets.US_ASCII)
    })
    // Points the first VMS at the stored key by its identifier; crossAuthenticate looks the token
    // up through this reference and the session.
    vmsList[0].vmsConfig.encryptionKeyRef = EncryptionKeyRef("een-access-token")
    val authenticator = Class.forName(info.videoCapabilities.crossAuthenticatorClassName)
        .getDeclaredConstructor().newInstance() as VideoCrossAuthenticator
    val crossToken = authenticator.crossAuthenticate(vmsList[0], "GET", session)
    println("Cross-authentication returns the client's access token: ${crossToken == token}")
    // Commit writes the saved rows to the in-memory database before the session closes.
    session.transaction.commit()
    session.close()
}
