/*
 * Holds the simulator's listen ports and the credentials it accepts, each with a default;
 * @JvmOverloads lets Java callers pass only the leading arguments.
 */
package z9.drivers.video.eagleeye.api_sim

data class EagleEyeApiSimConfig @JvmOverloads constructor(
    var apiListenPort: Int = 4381,
    var authListenPort: Int = 4382,
    var validClientId: String = "test-client-id",
    var validClientSecret: String = "test-client-secret",
    var validRefreshToken: String = "test-refresh-token-001",
    var validAuthorizationCode: String = "test-auth-code-001",
    var httpsApiListenPort: Int = 4383,
    var httpsAuthListenPort: Int = 4384
)
