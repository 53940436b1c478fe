/*
 * Shared mutable state of the simulator: cameras and bridges in synchronized lists, plus volatile
 * counters and the tokens it currently accepts.
 */
package z9.drivers.video.eagleeye.api_sim

import java.util.Collections
import java.util.UUID

class EagleEyeApiSimModel {
    val cameras: MutableList<SimCamera> = Collections.synchronizedList(mutableListOf())
    val bridges: MutableList<SimBridge> = Collections.synchronizedList(mutableListOf())

    // Counters
    @Volatile var tokenRefreshCount: Int = 0
    @Volatile var authCodeExchangeCount: Int = 0

    // Current valid tokens managed by the sim
    @Volatile var currentAccessToken: String = "test-access-token-${UUID.randomUUID()}"
    @Volatile var currentRefreshToken: String = ""
}
