/*
 * Wraps each Retrofit call in a sealed envelope and unwraps the reply, so Retrofit's converters
 * see only the plain data JSON. intercept reads the request body once and runs exchange at most
 * twice. A token-expired failure hands the exact token that was sent to the session bridge, which
 * decides whether a second attempt is made. exchange builds the payload, headers and sealed body,
 * sends them, and turns HTTP errors, undecodable replies and non-y statuses into ApiException.
 */
package tv.weltavia.app.core.network.envelope

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import tv.weltavia.app.core.common.SiteConfig
import tv.weltavia.app.core.model.asLongOrNull
import tv.weltavia.app.core.model.asStringOrNull
import tv.weltavia.app.core.network.ApiException
import tv.weltavia.app.core.network.AuthSessionBridge
import tv.weltavia.app.core.network.headerSafe

/**
 * 业务 API 信封拦截器：
 *  - 请求：Retrofit 的 JSON body（无 body 时为 `{}`）包成 `{"data","token","deviceId"}`，
 *    每请求新 requestId 派生密钥 seal 成 base64 文本，带上与探活相同的头。
 *  - 响应：[Envelope.decodeResponse] 解出 `{"status","data"|"error","errorCode"}`；
 *    status=y 时把 `data` 作为 application/json body 交回 Retrofit，否则抛 [ApiException]。
 *  - errorCode 2002：交 [AuthSessionBridge.recoverFromTokenExpired]，可重试则换新 requestId
 *    与新 token 重发一次；重发仍 2002 时通知 [AuthSessionBridge.onReloginExhausted]。
 */
class EnvelopeInterceptor(
    private val site: SiteConfig,
    private val session: AuthSessionBridge,
    private val json: Json,
    private val logger: ((String) -> Unit)? = null,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // Read once up front so a retry reseals the same data without reading the original body
        // again.
        val data = readData(original)
        // Captured before sending so recovery is told which token the server rejected; a missing
        // token is sent as an empty string.
        val sentToken = session.authToken().orEmpty()
        try {
            return exchange(chain, original, data, sentToken)
        } catch (e: ApiException) {
            // Any other ApiException, or an expired token the bridge declines to recover,
            // propagates unchanged and no retry happens.
            if (!e.isTokenExpired || !session.recoverFromTokenExpired(sentToken)) throw e
        }
        // One retry, sealed again with a new requestId and the token recovery left behind.
        try {
            return exchange(chain, original, data, session.authToken().orEmpty())
        } catch (e: ApiException) {
            // Only a second token-expired failure counts as exhausted; other errors on the retry
            // are rethrown without notifying the session.
            if (e.isTokenExpired) session.onReloginExhausted()
            throw e
        }
    }

    /** Retrofit's JSON body; an absent or empty body is sent as `{}`. */
    private fun readData(request: Request): JsonElement {
        val body = request.body ?: return JsonObject(emptyMap())
        val text = Buffer().also { body.writeTo(it) }.readUtf8()
        // Whitespace-only text counts as empty; malformed JSON throws from parseToJsonElement
        // before anything is sent.
        return if (text.isBlank()) JsonObject(emptyMap()) else json.parseToJsonElement(text)
    }

    private fun exchange(chain: Interceptor.Chain, original: Request, data: JsonElement, token: String): Response {
        // A fresh id per attempt, used both to seal the request and to decode its reply.
        val requestId = Envelope.newRequestId()
        val payload = buildJsonObject {
            put("data", data)
            put("token", JsonPrimitive(token))
            put("deviceId", JsonPrimitive(session.deviceId()))
        }
        val path = original.url.encodedPath
        logger?.invoke("→ $path $requestId $data")
        // header replaces any header of the same name, and post makes every call a POST whatever
        // the original method was.
        val request = original.newBuilder()
            .header("requestId", requestId)
            .header("X-Site-Id", site.siteId.headerSafe())
            .header("deviceType", site.deviceType.headerSafe())
            .header("version", site.versionName.headerSafe())
            .header("time", Envelope.timeHeader())
            .header("language", site.language.headerSafe())
            .post(Envelope.seal(payload.toString(), requestId, site.masterKey).toRequestBody(TEXT))
            .build()
        val response = chain.proceed(request)
        // use closes the raw response after its body is read, which is why a success returns a
        // rebuilt response with a new body.
        val text = response.use { it.body?.string().orEmpty() }
        if (!response.isSuccessful) {
            logger?.invoke("← $path HTTP ${response.code}")
            throw ApiException(
                "HTTP ${response.code}",
                ApiException.Kind.Http,
                httpStatus = response.code,
                bodyPreview = text.take(200),
            )
        }
        val root = try {
            Envelope.decodeResponse(text, requestId, site.masterKey, json)
        } catch (e: Exception) {
            logger?.invoke("← $path protocol error: ${e.message}")
            throw ApiException(e.message ?: "响应解析失败", ApiException.Kind.Protocol, cause = e)
        }
        logger?.invoke("← $path $root")
        if (root["status"].asStringOrNull() == "y") {
            // A missing data field is passed on as JSON null, so a reply of only status y gives
            // Retrofit the body text null.
            val body = (root["data"] ?: JsonNull).toString().toResponseBody(JSON)
            return response.newBuilder().body(body).build()
        }
        // The code is read as a long and narrowed to Int; when asLongOrNull yields null the
        // exception gets no code.
        val errorCode = root["errorCode"].asLongOrNull()?.toInt()
        throw ApiException.business(root["error"].asStringOrNull(), errorCode)
    }

    private companion object {
        val TEXT = "text/plain".toMediaType()
        val JSON = "application/json".toMediaType()
    }
}
