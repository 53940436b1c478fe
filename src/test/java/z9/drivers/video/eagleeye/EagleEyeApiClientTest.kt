/*
 * Exercises EagleEyeApiClient end to end against one EagleEyeApiSim that every test in the class
 * shares; it is started once before the tests and stopped after them. The simulator holds two
 * bridges and 250 cameras. This covers paged listing, HTTPS with and without a trusted
 * certificate, token refresh after a rejected access token, and refused grants. Because the model
 * and its counters are shared, assertions compare each counter with the value read just before the
 * call.
 */
package z9.drivers.video.eagleeye

import java.io.IOException
import java.net.ServerSocket
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import z9.drivers.video.eagleeye.api_sim.EagleEyeApiSim
import z9.drivers.video.eagleeye.api_sim.EagleEyeApiSimConfig
import z9.drivers.video.eagleeye.api_sim.EagleEyeApiSimModel
import z9.drivers.video.eagleeye.api_sim.SimBridge
import z9.drivers.video.eagleeye.api_sim.SimCamera

class EagleEyeApiClientTest {
    companion object {
        /**
         * Binds port 0 so the system picks a free port, then closes the socket and returns that
         * number.
         */
        private fun freePort() = ServerSocket(0).use { it.localPort }

        private val config = EagleEyeApiSimConfig(freePort(), freePort(), httpsApiListenPort = freePort(), httpsAuthListenPort = freePort())
        private val model = EagleEyeApiSimModel()
        private val sim = EagleEyeApiSim(config, model)

        @BeforeAll
        @JvmStatic
        fun start() {
            // As the driver is run against the simulator; the client still verifies its certificate.
            System.setProperty("eagleEyeAuthUrl", "https://localhost:${config.httpsAuthListenPort}")
            model.bridges.add(SimBridge("bridge-1", "Bridge 1"))
            model.bridges.add(SimBridge("bridge-2", "Bridge 2", online = false))
            for (i in 1..250) {
                // Camera i goes to bridge-(i % 2 + 1), so odd numbers land on bridge-2 and even
                // numbers on bridge-1. Only camera-2 is offline, which is cameras[1] below.
                model.cameras.add(SimCamera("camera-$i", "Camera $i", "bridge-${i % 2 + 1}", online = i != 2))
            }
            sim.start()
        }

        @AfterAll
        @JvmStatic
        fun stop() = sim.stop()
    }

    private fun client(authUrl: String = "https://localhost:${config.httpsAuthListenPort}", refreshToken: String? = config.validRefreshToken) =
        EagleEyeApiClient("", authUrl, config.validClientId, config.validClientSecret, refreshToken)

    @Test
    fun readsAccountBridgesAndCamerasFromSimulator() {
        val client = client()
        // The trust store property is not set yet, so the simulator's self-signed certificate is
        // rejected and the token call fails with IOException.
        assertThrows<IOException> { client.refreshAccessToken() }
        System.setProperty("javax.net.ssl.trustStore", EagleEyeApiSim.TRUST_STORE_PATH)
        client.baseUrl = client.refreshAccessToken().httpsBaseUrl.toString()
        assertEquals("https://localhost:${config.httpsApiListenPort}", client.baseUrl)
        assertEquals(EagleEyeApiClient.ACCOUNT_TYPE_END_USER, client.getAccountSelf().type)
        assertEquals(listOf("bridge-1", "bridge-2"), client.listBridges().map { it.id })
        val cameras = client.listCameras()
        // 250 is more than the simulator's default page size of 100, so this checks that the pages
        // are joined in order.
        assertEquals(250, cameras.size)
        assertEquals("camera-250", cameras.last().id)
        assertTrue(EagleEyeApiClient.isOnline(cameras[0].status))
        assertFalse(EagleEyeApiClient.isOnline(cameras[1].status))
        assertTrue(client.apiGetRawJson("/api/v3.0/accounts/self").contains("\"id\":\"${EagleEyeApiSim.ACCOUNT_ID}\""))
    }

    @Test
    fun refreshesTokensAndRefusesBadGrants() {
        // A token from the plain auth port makes the simulator point httpsBaseUrl at the plain API
        // port.
        val client = client("http://localhost:${config.authListenPort}")
        client.baseUrl = client.refreshAccessToken().httpsBaseUrl.toString()
        assertEquals("http://localhost:${config.apiListenPort}", client.baseUrl)
        // Invalidates the client's access token on the simulator side, so the next API call gets
        // 401. The asserts then expect the client to refresh exactly once and keep the rotated
        // refresh token.
        model.currentAccessToken = "expired"
        val refreshes = model.tokenRefreshCount
        client.getAccountSelf()
        assertEquals(refreshes + 1, model.tokenRefreshCount)
        assertEquals(model.currentRefreshToken, client.rotatedRefreshToken)

        val exchanges = model.authCodeExchangeCount
        client.exchangeAuthorizationCode(config.validAuthorizationCode, "http://localhost/callback")
        assertEquals(exchanges + 1, model.authCodeExchangeCount)
        // A wrong code gets invalid_grant from the simulator, and a client with no refresh token
        // is refused as well; both surface as IOException.
        assertThrows<IOException> { client.exchangeAuthorizationCode("wrong-code", "http://localhost/callback") }
        assertThrows<IOException> { client(refreshToken = null).refreshAccessToken() }
    }
}
