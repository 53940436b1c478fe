/*
 * Checks the Eagle Eye driver through the same reflective entry points the back end uses: VMS
 * creation from the template factory, parent checks, and cross-authentication from a stored key.
 * JUnit makes a new instance for each test, so each test gets its own session, node and account.
 * The AfterEach rollback discards everything saved, which keeps tests from seeing each other's
 * devs.
 */
package z9.drivers.video.eagleeye

import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import z9.db.HibernateTestHelper
import z9.drivers.video.VideoCrossAuthenticationException
import z9.drivers.video.VideoCrossAuthenticator
import z9.om.Account
import z9.om.Node
import z9.om.api.DevCreationTemplateType
import z9.om.cred.encryptionkeys.EncryptionKey
import z9.om.cred.encryptionkeys.EncryptionKeyRef
import z9.om.dev.Dev
import z9.om.dev.DevAuthenticationType
import z9.om.dev.DevPlatform
import z9.om.dev.DevType
import z9.om.dev.types.VMS
import z9.om.evt.EvtDevRef
import z9.platform.DevPlatformInfoHolder

class EagleEyeDriverTest {
    private val session = HibernateTestHelper.openSession()
    private val info = (Class.forName("z9.platform.video.EagleEyeDevPlatformInfoHolder")
        .getDeclaredConstructor().newInstance() as DevPlatformInfoHolder).getInstance()
    private val factory = info.templateFactories.getValue(DevCreationTemplateType.VMS_EAGLE_EYE)
        .getDeclaredConstructor().newInstance()
    /**
     * Saving assigns the generated id, which createVms passes on as the node id.
     */
    private val node = Node().also { session.save(it) }
    private val account = Account().also { session.save(it) }

    @AfterEach
    fun rollback() {
        session.transaction.rollback()
        session.close()
    }

    private fun parent(type: DevType) = Dev().also {
        it.devType = type
        it.name = "Parent"
        session.save(it)
    }

    /**
     * Builds params whose parent reference carries the parent's devType, or no reference when
     * parent is null, then generates the data and expects exactly one dev.
     */
    private fun createVms(parent: Dev?): Dev {
        val params = factory.createDevCreationTemplateParams(DevCreationTemplateType.VMS_EAGLE_EYE)
        params.physicalParent = parent?.let { EvtDevRef(it.devType) }
        val data = factory.createTemplateData(node.id, "en", params, emptyList())
        return data.generateData(session, node, parent, account).devs.single()
    }

    @Test
    fun createsEagleEyeVmsFromTemplate() {
        val parent = parent(DevType.NODE_DEV)
        val vms = createVms(parent)
        assertEquals("Eagle Eye Networks Video", vms.name)
        assertTrue(vms is VMS && vms.enabled)
        assertSame(parent, vms.physicalParent)
        // The test expects the generator to add the VMS to the parent's children itself, since
        // this mappedBy list is not filled in during the session.
        assertTrue(parent.physicalChildren.contains(vms))
        assertEquals(DevCreationTemplateType.VMS_EAGLE_EYE.devMod, vms.devMod)
        assertEquals(DevPlatform.VIDEO_EAGLE_EYE, vms.devPlatform)
        assertEquals(DevAuthenticationType.OAUTH, vms.devConfig.authenticationType)
        assertEquals(DevCreationTemplateType.VMS_EAGLE_EYE, vms.devConfig.devCreationTemplateType)
        // Saving the first VMS lets the name lookup in the second creation find it, so the second
        // must get a different name.
        session.save(vms)
        assertNotEquals(vms.name, createVms(parent).name)
    }

    @Test
    fun refusesWrongOrMissingParent() {
        val camera = parent(DevType.CAMERA)
        val params = factory.createDevCreationTemplateParams(DevCreationTemplateType.VMS_EAGLE_EYE)
        params.physicalParent = EvtDevRef(DevType.CAMERA)
        // These inputs are refused at createTemplateData already, before any dev is generated.
        assertThrows<IllegalArgumentException> { factory.createTemplateData(null, "en", params, emptyList()) }
        // Both a camera as parent and no parent at all end in IllegalArgumentException on the full
        // creation path.
        assertThrows<IllegalArgumentException> { createVms(camera) }
        assertThrows<IllegalArgumentException> { createVms(null) }
    }

    @Test
    fun crossAuthenticatesWithCachedToken() {
        val authenticator = Class.forName(info.videoCapabilities.crossAuthenticatorClassName)
            .getDeclaredConstructor().newInstance() as VideoCrossAuthenticator
        session.save(EncryptionKey().also {
            it.keyIdentifier = "een-access-token"
            it.bytes = "cached-token".toByteArray(Charsets.US_ASCII)
        })
        // An unsaved VMS is enough; the key is found through the identifier in its vmsConfig.
        val vms = VMS()
        vms.vmsConfig.encryptionKeyRef = EncryptionKeyRef("een-access-token")
        assertEquals("cached-token", authenticator.crossAuthenticate(vms, "GET", session))
        vms.vmsConfig.encryptionKeyRef = null
        // With no key reference, or with one naming no stored key, cross-authentication fails with
        // VideoCrossAuthenticationException.
        assertThrows<VideoCrossAuthenticationException> { authenticator.crossAuthenticate(vms, "GET", session) }
        vms.vmsConfig.encryptionKeyRef = EncryptionKeyRef("no-such-key")
        assertThrows<VideoCrossAuthenticationException> { authenticator.crossAuthenticate(vms, "GET", session) }
    }
}
