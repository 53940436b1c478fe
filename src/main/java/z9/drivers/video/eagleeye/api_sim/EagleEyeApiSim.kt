/*
 * Runs an in-process Ktor server on Netty that imitates an OAuth token service and a read-only API
 * for one account, its bridges and its cameras, all read from the shared model. start builds a
 * self-signed certificate and writes a trust store for it. It opens four connectors, plain and
 * HTTPS for both auth and the API, and binds the token endpoint to the auth ports and the API
 * routes to the API ports. Each successful token request replaces both tokens in the model, and
 * each API call must present the current access token, so only the latest one works.
 */
package z9.drivers.video.eagleeye.api_sim

import com.google.gson.Gson
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.network.tls.certificates.buildKeyStore
import io.ktor.network.tls.certificates.trustStore
import io.ktor.server.application.ApplicationCall
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.connector
import io.ktor.server.engine.embeddedServer
import io.ktor.server.engine.sslConnector
import io.ktor.server.netty.Netty
import io.ktor.server.request.host
import io.ktor.server.request.receiveParameters
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.localPort
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import java.io.File
import java.util.UUID

/** Simulator of the Eagle Eye Networks API v3.0: the token endpoint and the account, bridge and camera endpoints. */
class EagleEyeApiSim(val config: EagleEyeApiSimConfig, val model: EagleEyeApiSimModel) {
    /**
     * Null until start is called; stop does nothing while it is null.
     */
    private var server: EmbeddedServer<*, *>? = null

    fun start() {
        val password = "eagle-eye-sim"
        // The self-signed certificate sits under the alias sim and is valid for localhost only.
        // The same password protects both the keystore and the key.
        val keyStore = buildKeyStore {
            certificate("sim") {
                this.password = password
                domains = listOf("localhost")
            }
        }
        // Writes a trust store holding this certificate to TRUST_STORE_PATH, so a client that
        // points javax.net.ssl.trustStore at it accepts the HTTPS connectors.
        keyStore.trustStore(File(TRUST_STORE_PATH))
        val keyPassword = { password.toCharArray() }
        server = embeddedServer(Netty, configure = {
            connector { port = config.apiListenPort }
            connector { port = config.authListenPort }
            sslConnector(keyStore, "sim", keyPassword, keyPassword) { port = config.httpsApiListenPort }
            sslConnector(keyStore, "sim", keyPassword, keyPassword) { port = config.httpsAuthListenPort }
        }) {
            routing {
                // localPort matches the connector a request arrived on, so POST /oauth2/token
                // exists only on the two auth ports and returns 404 elsewhere.
                for (port in listOf(config.authListenPort, config.httpsAuthListenPort)) {
                    localPort(port) { post("/oauth2/token") { token(call) } }
                }
                for (port in listOf(config.apiListenPort, config.httpsApiListenPort)) {
                    localPort(port) { apiRoutes() }
                }
            }
        }.start(wait = false)
    }

    fun stop() {
        server?.stop(0, 1000)
    }

    private suspend fun token(call: ApplicationCall) {
        val params = call.receiveParameters()
        // The checks run in order, and bad client credentials win over any grant. A refresh grant
        // accepts either the configured refresh token or the one last issued. An authorization
        // code must equal the configured one, and any other grant type is unsupported. A null
        // result means success.
        val error = when {
            params["client_id"] != config.validClientId || params["client_secret"] != config.validClientSecret -> "invalid_client"
            params["grant_type"] == "refresh_token" -> params["refresh_token"].let {
                if (it == config.validRefreshToken || (it == model.currentRefreshToken && it != "")) {
                    model.tokenRefreshCount++
                    null
                } else "invalid_grant"
            }
            params["grant_type"] == "authorization_code" -> if (params["code"] == config.validAuthorizationCode) {
                model.authCodeExchangeCount++
                null
            } else "invalid_grant"
            else -> "unsupported_grant_type"
        }
        if (error != null) {
            return respondJson(call, mapOf("error" to error), HttpStatusCode.BadRequest)
        }
        // Fresh random tokens replace the old ones, so an access token issued earlier now gets 401
        // from apiGet. The previous refresh token still passes only if it is the configured one.
        model.currentAccessToken = "test-access-token-${UUID.randomUUID()}"
        model.currentRefreshToken = "test-refresh-token-${UUID.randomUUID()}"
        // The scheme and port in httpsBaseUrl follow the auth connector that was used: a token
        // from the HTTPS auth port points at the HTTPS API port, and one from the plain auth port
        // points at the plain API port. The hostname echoes the request's Host header.
        val https = call.request.local.localPort == config.httpsAuthListenPort
        respondJson(call, mapOf(
            "access_token" to model.currentAccessToken,
            "refresh_token" to model.currentRefreshToken,
            "token_type" to "Bearer",
            "expires_in" to 3600,
            "scope" to "vms.all",
            "httpsBaseUrl" to mapOf(
                "scheme" to if (https) "https" else "http",
                "hostname" to call.request.host(),
                "port" to if (https) config.httpsApiListenPort else config.apiListenPort
            )
        ))
    }

    private fun Route.apiRoutes() {
        apiGet("/api/v3.0/accounts/self") {
            mapOf("id" to ACCOUNT_ID, "name" to "Simulated Account", "type" to "endUserAccount", "status" to "active")
        }
        // Copies the list while holding its monitor, so paging works on a fixed snapshot even if a
        // test adds items at the same time.
        apiGet("/api/v3.0/bridges") { call ->
            page(call, synchronized(model.bridges) { model.bridges.toList() }.map {
                mapOf("id" to it.id, "name" to it.name, "accountId" to ACCOUNT_ID, "status" to status(it.online))
            })
        }
        apiGet("/api/v3.0/cameras") { call ->
            page(call, synchronized(model.cameras) { model.cameras.toList() }.map {
                mapOf("id" to it.id, "name" to it.name, "accountId" to ACCOUNT_ID, "bridgeId" to it.bridgeId, "status" to status(it.online))
            })
        }
    }

    private fun Route.apiGet(path: String, body: (ApplicationCall) -> Any) = get(path) {
        // The header must exactly match the one current token. A missing header or any older token
        // gets 401, and the body lambda never runs.
        if (call.request.headers[HttpHeaders.Authorization] != "Bearer ${model.currentAccessToken}") {
            respondJson(call, mapOf("error" to "unauthorized"), HttpStatusCode.Unauthorized)
        } else {
            respondJson(call, body(call))
        }
    }

    /**
     * Offset paging: pageToken is the start index and nextPageToken the end index, which is empty
     * on the last page. With 250 items and the default size of 100, no token gives 0..100 with
     * next "100", then 100..200 with "200", then 200..250 with "".
     */
    private fun page(call: ApplicationCall, all: List<Any>): Map<String, Any> {
        val pageSize = call.request.queryParameters["pageSize"]?.toInt() ?: 100
        // The start is clamped to the list size, so a token past the end yields an empty page
        // instead of a subList error.
        val from = minOf(call.request.queryParameters["pageToken"]?.toInt() ?: 0, all.size)
        val to = minOf(from + pageSize, all.size)
        return mapOf("results" to all.subList(from, to), "nextPageToken" to if (to < all.size) "$to" else "", "totalSize" to all.size)
    }

    private fun status(online: Boolean) = mapOf("connectionStatus" to if (online) "online" else "offline")

    private suspend fun respondJson(call: ApplicationCall, body: Any, status: HttpStatusCode = HttpStatusCode.OK) {
        // Every reply, errors included, is JSON serialized by the one shared Gson.
        call.respondText(gson.toJson(body), ContentType.Application.Json, status)
    }

    companion object {
        /**
         * Returned by accounts/self and stamped as accountId on every bridge and camera.
         */
        const val ACCOUNT_ID = "sim-account-1"

        /** The simulator's self-signed certificate, for clients to trust with -Djavax.net.ssl.trustStore. */
        const val TRUST_STORE_PATH = "target/eagleeye-sim-truststore.jks"
        private val gson = Gson()
    }
}
