/*
 * Wraps a REST video API over HTTP: token calls post an OAuth2 form to authBaseUrl/oauth2/token
 * and keep the returned access token, and data calls send GETs to baseUrl with that token as a
 * Bearer header. Every public call blocks through runBlocking, so callers need not be coroutines.
 * apiGet and apiGetRawJson fetch a token first when none is held, and on a 401 they refresh once
 * and retry the same path a single time. The listing methods follow nextPageToken page by page,
 * and the nested classes are Gson targets for the JSON bodies.
 */
package z9.drivers.video.eagleeye

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.accept
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.Parameters
import io.ktor.http.ParametersBuilder
import io.ktor.http.contentType
import java.io.IOException
import java.net.URLEncoder
import kotlinx.coroutines.runBlocking
import z9.obfuscation.Obfuscate

/**
 * Eagle Eye Networks v3.0 REST API client.
 */
@Obfuscate
class EagleEyeApiClient(
    var baseUrl: String,
    private val authBaseUrl: String,
    private val clientId: String,
    private val clientSecret: String,
    private var refreshToken: String?,
    private val client: HttpClient = defaultClient,
) {
    /**
     * Written only by doTokenRequest and read on each GET. While it is null, the next apiGet or
     * apiGetRawJson refreshes before sending.
     */
    @Volatile
    var accessToken: String? = null

    /**
     * Holds the newest refresh token the server handed back when it differed from the held one.
     * Nothing here clears it, so a caller can read it and store it.
     */
    @Volatile
    var rotatedRefreshToken: String? = null

    fun refreshAccessToken(): TokenResponse {
        // With no refresh token this fails with IOException before any network call is made.
        val rt = refreshToken ?: throw IOException("No refresh token available")
        return doTokenRequest("refresh_token") { append("refresh_token", rt) }
    }

    /**
     * No refresh token is needed here. If the response carries one, it is stored, which lets later
     * calls to refreshAccessToken work.
     */
    fun exchangeAuthorizationCode(code: String, redirectUri: String): TokenResponse {
        return doTokenRequest("authorization_code") {
            append("code", code)
            append("redirect_uri", redirectUri)
        }
    }

    /**
     * The fixed grant, id and secret fields go in first, then additionalParams appends the
     * grant-specific fields to the same builder before the form is posted.
     */
    private fun doTokenRequest(grantType: String, additionalParams: ParametersBuilder.() -> Unit): TokenResponse {
        return runBlocking {
            val parameters =
                Parameters.build {
                    append("grant_type", grantType)
                    append("client_id", clientId)
                    append("client_secret", clientSecret)
                    additionalParams()
                }
            val response: HttpResponse =
                try {
                    client.post("$authBaseUrl/oauth2/token") {
                        contentType(ContentType.Application.FormUrlEncoded)
                        accept(ContentType.Application.Json)
                        setBody(FormDataContent(parameters))
                    }
                } catch (e: Exception) {
                    // Transport failures are rethrown as IOException naming the grant type. HTTP
                    // error statuses are handled below instead.
                    throw IOException("Failed token request (grant_type=$grantType): ${e.message}", e)
                }
            val code = response.status.value
            if (code !in 200..299) {
                val errorBody =
                    try {
                        // If the error body cannot be read, an empty string is used, so the status
                        // code is still reported.
                        response.bodyAsText()
                    } catch (_: Exception) {
                        ""
                    }
                throw IOException("HTTP $code from token endpoint: $errorBody")
            }
            val resp = gson.fromJson(response.bodyAsText(), TokenResponse::class.java)
            // Overwritten even when the JSON has no access_token. It then becomes null, and the
            // next apiGet refreshes again.
            accessToken = resp.accessToken
            val newRefresh = resp.refreshToken
            // Example: held "A", response "B", so both fields become "B". A response of "A" or no
            // refresh_token changes neither field, and rotatedRefreshToken keeps its earlier
            // value.
            if (newRefresh != null && newRefresh != refreshToken) {
                refreshToken = newRefresh
                rotatedRefreshToken = newRefresh
            }
            resp
        }
    }

    /**
     * Returns account info. The type field determines if this is a reseller or endUserAccount.
     * GET /api/v3.0/accounts/self
     */
    fun getAccountSelf(): EagleEyeAccount = apiGet("/api/v3.0/accounts/self", EagleEyeAccount::class.java)

    /**
     * Lists all bridges, automatically paginating.
     * GET /api/v3.0/bridges?pageSize=200
     */
    fun listBridges(): List<EagleEyeBridge> {
        val allBridges = mutableListOf<EagleEyeBridge>()
        var pageToken: String? = null
        // do-while always fetches the first page without a pageToken. It stops when nextPageToken
        // is null or empty, so the tokens "p2" and then "" cost two requests.
        do {
            val path =
                buildString {
                    append("/api/v3.0/bridges?pageSize=200&include=status")
                    // Form-encodes the token so characters such as '+', '/' or '=' survive as a
                    // single query value.
                    if (pageToken != null) append("&pageToken=${urlEncode(pageToken)}")
                }
            val resp = apiGet(path, BridgeListResponse::class.java)
            // A page with null results adds nothing, but its token is still followed.
            resp.results?.let { allBridges.addAll(it) }
            pageToken = resp.nextPageToken
        } while (!pageToken.isNullOrEmpty())
        return allBridges
    }

    /**
     * Lists all cameras, automatically paginating.
     * GET /api/v3.0/cameras?pageSize=200
     */
    fun listCameras(): List<EagleEyeCamera> {
        val allCameras = mutableListOf<EagleEyeCamera>()
        var pageToken: String? = null
        do {
            val path =
                buildString {
                    append("/api/v3.0/cameras?pageSize=200&include=status")
                    if (pageToken != null) append("&pageToken=${urlEncode(pageToken)}")
                }
            val resp = apiGet(path, CameraListResponse::class.java)
            resp.results?.let { allCameras.addAll(it) }
            pageToken = resp.nextPageToken
        } while (!pageToken.isNullOrEmpty())
        return allCameras
    }

    /**
     * Returns the raw JSON body of the given API path, without any field filtering.
     * Automatically refreshes the access token on 401.
     */
    fun apiGetRawJson(path: String): String {
        // Uses the same refresh-then-retry-once pattern as apiGet, but returns the body text
        // unparsed.
        if (accessToken == null) refreshAccessToken()
        return try {
            doGetRaw(path)
        } catch (_: HttpUnauthorizedException) {
            refreshAccessToken()
            // A second 401 here is not caught, so it leaves this method as
            // HttpUnauthorizedException.
            doGetRaw(path)
        }
    }

    private fun doGetRaw(path: String): String {
        return runBlocking {
            val response: HttpResponse =
                try {
                    client.get("$baseUrl$path") {
                        accept(ContentType.Application.Json)
                        // The header is left out when no access token is held, for example after a
                        // token response without access_token.
                        accessToken?.let { header("Authorization", "Bearer $it") }
                    }
                } catch (e: Exception) {
                    throw IOException("Failed GET $path: ${e.message}", e)
                }
            when (val code = response.status.value) {
                // 401 gets its own exception so that the callers can tell it apart from other
                // failures, which arrive as IOException, and retry after a refresh.
                401 -> throw HttpUnauthorizedException()
                in 200..299 -> response.bodyAsText()
                else -> {
                    val errorBody =
                        try {
                            response.bodyAsText()
                        } catch (_: Exception) {
                            ""
                        }
                    throw IOException("HTTP $code from $path: $errorBody")
                }
            }
        }
    }

    private fun <T> apiGet(
        path: String,
        responseType: Class<T>,
    ): T {
        if (accessToken == null) {
            refreshAccessToken()
        }
        return try {
            // Only HttpUnauthorizedException triggers the refresh. IOExceptions from doGet pass
            // straight through without a retry.
            doGet(path, responseType)
        } catch (_: HttpUnauthorizedException) {
            refreshAccessToken()
            doGet(path, responseType)
        }
    }

    private fun <T> doGet(
        path: String,
        responseType: Class<T>,
    ): T {
        return runBlocking {
            val response: HttpResponse =
                try {
                    client.get("$baseUrl$path") {
                        accept(ContentType.Application.Json)
                        accessToken?.let { header("Authorization", "Bearer $it") }
                    }
                } catch (e: Exception) {
                    throw IOException("Failed GET $path: ${e.message}", e)
                }
            when (val code = response.status.value) {
                401 -> throw HttpUnauthorizedException()
                in 200..299 -> gson.fromJson(response.bodyAsText(), responseType)
                else -> {
                    val errorBody =
                        try {
                            response.bodyAsText()
                        } catch (_: Exception) {
                            ""
                        }
                    throw IOException("HTTP $code from $path: $errorBody")
                }
            }
        }
    }

    /**
     * Private signal raised for a 401 status and caught by apiGet and apiGetRawJson.
     */
    private class HttpUnauthorizedException : Exception()

    /**
     * Parsed from the token endpoint JSON. Of its fields, doTokenRequest reads only accessToken
     * and refreshToken.
     */
    class TokenResponse {
        @SerializedName("access_token") var accessToken: String? = null

        @SerializedName("refresh_token") var refreshToken: String? = null

        @SerializedName("token_type") var tokenType: String? = null

        @SerializedName("expires_in") var expiresIn: Int? = null

        @SerializedName("scope") var scope: String? = null

        /**
         * A nested JSON object rather than a string. BaseUrl.toString turns it into a URL string.
         */
        @SerializedName("httpsBaseUrl") var httpsBaseUrl: BaseUrl? = null
    }

    class BaseUrl {
        var scheme: String? = null
        var hostname: String? = null
        var port: Int? = null

        /** Returns the URL without the trailing slash — port is omitted when it matches the scheme default. */
        override fun toString(): String {
            val scheme = this.scheme ?: "https"
            val defaultPort = if (scheme.equals("http", ignoreCase = true)) 80 else 443
            val portSuffix = if (port != null && port != defaultPort) ":$port" else ""
            return "$scheme://$hostname$portSuffix"
        }
    }

    /**
     * Gson target for accounts/self. Each field maps to the JSON key of the same name.
     */
    class EagleEyeAccount {
        var id: String? = null

        @SerializedName("parentId")
        var parentId: String? = null

        @SerializedName("editionId")
        var editionId: String? = null
        var name: String? = null

        @SerializedName("customerId")
        var customerId: String? = null
        var status: String? = null
        var type: String? = null // e.g. "reseller", "endUserAccount"

        override fun toString() = "EagleEyeAccount{id=$id, name=$name, type=$type, parentId=$parentId}"
    }

    /**
     * Camera entry from the paged camera list. Its status is read by isOnline.
     */
    class EagleEyeCamera {
        var id: String? = null
        var name: String? = null

        @SerializedName("accountId")
        var accountId: String? = null

        @SerializedName("bridgeId")
        var bridgeId: String? = null
        var status: DeviceStatus? = null

        override fun toString() = "EagleEyeCamera{id=$id, name=$name, status=$status}"
    }

    class DeviceStatus {
        var connectionStatus: String? = null

        /**
         * Returns the text "null" when connectionStatus is absent, so it reads cleanly inside the
         * camera and bridge strings.
         */
        override fun toString() = connectionStatus ?: "null"
    }

    class EagleEyeBridge {
        var id: String? = null
        var name: String? = null

        @SerializedName("accountId")
        var accountId: String? = null
        var status: DeviceStatus? = null

        override fun toString() = "EagleEyeBridge{id=$id, name=$name, status=$status}"
    }

    /**
     * Page envelope for listCameras. totalSize is parsed but not read by the listing loop.
     */
    class CameraListResponse {
        var results: List<EagleEyeCamera>? = null
        var nextPageToken: String? = null
        var totalSize: Int? = null
    }

    class BridgeListResponse {
        var results: List<EagleEyeBridge>? = null
        var nextPageToken: String? = null
        var totalSize: Int? = null
    }

    companion object {
        /**
         * These match the values EagleEyeAccount.type is compared with to tell reseller accounts
         * from end-user ones.
         */
        const val ACCOUNT_TYPE_RESELLER = "reseller"
        const val ACCOUNT_TYPE_END_USER = "endUserAccount"

        /**
         * One Gson shared by every instance. In the code shown it is used only to parse.
         */
        private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
        /**
         * One CIO client shared by every instance built without a client argument. Nothing here
         * closes it.
         */
        private val defaultClient: HttpClient = HttpClient(CIO)

        /**
         * Form-style encoding: a space becomes '+', and non-ASCII characters become UTF-8 percent
         * escapes.
         */
        fun urlEncode(s: String): String = URLEncoder.encode(s, "UTF-8")

        @JvmStatic
        fun isOnline(status: DeviceStatus?): Boolean = "online" == status?.connectionStatus
    }
}
