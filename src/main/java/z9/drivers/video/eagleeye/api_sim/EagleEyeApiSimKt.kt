/*
 * Command-line entry point that fills a model with numbered bridges and cameras, starts the
 * simulator, logs its endpoints and test credentials, then blocks.
 */
@file:JvmName("EagleEyeApiSimKt")

package z9.drivers.video.eagleeye.api_sim

import org.apache.logging.log4j.LogManager

private val logger = LogManager.getLogger(EagleEyeApiSim::class.java)

/** Starts the simulator on the default config's ports; args: [bridge count] [camera count]. */
fun main(args: Array<String>) {
    // A non-numeric argument makes toInt throw NumberFormatException, so startup aborts.
    val bridgeCount = args.getOrNull(0)?.toInt() ?: 2
    val cameraCount = args.getOrNull(1)?.toInt() ?: 6
    val config = EagleEyeApiSimConfig()
    val model = EagleEyeApiSimModel()
    for (i in 1..bridgeCount) {
        model.bridges.add(SimBridge("bridge-$i", "Bridge $i"))
    }
    for (i in 1..cameraCount) {
        // Cameras are dealt round-robin: with 2 bridges, cameras 1, 3 and 5 go to bridge-1 and
        // cameras 2, 4 and 6 go to bridge-2; every third camera starts offline.
        val bridgeId = if (bridgeCount > 0) "bridge-${(i - 1) % bridgeCount + 1}" else null
        model.cameras.add(SimCamera("camera-$i", "Camera $i", bridgeId, online = i % 3 != 0))
    }
    EagleEyeApiSim(config, model).start()
    logger.info("API: http://localhost:${config.apiListenPort} https://localhost:${config.httpsApiListenPort}")
    logger.info("Auth: http://localhost:${config.authListenPort} https://localhost:${config.httpsAuthListenPort}")
    logger.info("client_id=${config.validClientId} client_secret=${config.validClientSecret} refresh_token=${config.validRefreshToken}")
    // Joining the current thread never returns, which keeps the process alive.
    Thread.currentThread().join()
}
