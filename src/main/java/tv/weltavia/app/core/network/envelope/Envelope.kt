/*
 * Encrypts request bodies and decrypts response bodies with a key derived per request. Both
 * directions derive the key from the requestId and the master key, so a response can only be
 * opened with the requestId its request was sealed with. seal gzips the JSON, encrypts it and
 * prefixes the IV before base64. open reverses these steps and reports every failure as
 * EnvelopeException. decodeResponse runs before open and passes through only a narrowly shaped
 * plaintext error JSON without decrypting it.
 */
package tv.weltavia.app.core.network.envelope

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import java.util.UUID
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import okio.ByteString.Companion.decodeBase64
import okio.ByteString.Companion.toByteString

/**
 * AES-CBC 请求/响应信封：
 *  - 派生：`keyBytes = HMAC-SHA256(masterKey, hexToBytes(uuid去横杠))`（每请求）
 *  - seal：`base64( IV16 ‖ AES-256-CBC-PKCS7( gzip(utf8(json)) ) )`，IV 可调用方注入
 *  - open：base64→拆 IV/密文→解密→**gunzip**→utf8
 * requestId 为 UUID（去横杠后须为 32 位 hex）。
 */
object Envelope {
    private const val IV_SIZE = 16
    private val random = SecureRandom()
    /**
     * A dash-stripped requestId must match this, so the HMAC message is exactly 16 bytes.
     */
    private val hex32 = Regex("^[0-9a-fA-F]{32}$")
    private val DIGITS = Regex("^\\d+$")

    /** 新 requestId（UUID 字符串；密钥材料为去横杠后的 32 位 hex）。 */
    fun newRequestId(): String = UUID.randomUUID().toString()

    /**
     * 由 requestId 字符串派生本次请求的原始密钥字节（32B）。
     * 异常消息只回显 requestId 本身，不含密钥。
     */
    fun deriveKey(requestId: String, masterKey: String): ByteArray {
        val ridHex = requestId.replace("-", "")
        if (!hex32.matches(ridHex)) throw EnvelopeException("requestId 非法: $requestId")
        val mac = Mac.getInstance("HmacSHA256")
        // key=masterKey 的 UTF-8 字节，message=ridHex 解码后的字节
        mac.init(SecretKeySpec(masterKey.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        // HMAC-SHA256 output is 32 bytes, so it serves directly as an AES-256 key.
        return mac.doFinal(ridHex.hexToBytes())
    }

    /**
     * 加密请求体（未传 IV 时随机生成）。
     * 仅生成 key 做 AES 初始化，**不记录也不回传** KeyHex。
     */
    fun seal(plainJson: String, requestId: String, masterKey: String, iv: ByteArray? = null): String {
        // A caller-supplied IV is used as given; otherwise 16 bytes come from the shared
        // SecureRandom.
        val ivBytes = iv ?: ByteArray(IV_SIZE).also { random.nextBytes(it) }
        require(ivBytes.size == IV_SIZE) { "IV 必须 $IV_SIZE 字节" }
        val gz = gzip(plainJson.toByteArray(Charsets.UTF_8))
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(deriveKey(requestId, masterKey), "AES"), IvParameterSpec(ivBytes))
        val encrypted = cipher.doFinal(gz)
        // For example, 40 gzip bytes pad to 48 ciphertext bytes, and adding the 16-byte IV gives
        // 64 bytes, which is 88 base64 characters.
        return (ivBytes + encrypted).toByteString().base64()
    }

    /**
     * 解密响应 body（base64）→ 原始 JSON 明文。
     * 任一故障（base64 非法 / 长度不足 / PKCS7 错 / gunzip 错）→ 抛 [EnvelopeException]。
     */
    fun open(base64: String, requestId: String, masterKey: String): String {
        val all = base64.trim().decodeBase64()?.toByteArray()
            ?: throw EnvelopeException("响应不是合法 base64（${base64.length} 字符）")
        // The check needs at least one byte beyond the IV, because exactly 16 bytes would leave no
        // ciphertext.
        if (all.size <= IV_SIZE) {
            throw EnvelopeException("响应报文长度异常（${all.size} 字节），无法提取 IV+密文")
        }
        val key = deriveKey(requestId, masterKey)
        val plain = try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(all, 0, IV_SIZE))
            cipher.doFinal(all, IV_SIZE, all.size - IV_SIZE)
        } catch (e: Exception) {
            // A wrong key or requestId usually fails here on padding; any other cipher error gets
            // the same message.
            throw EnvelopeException("PKCS7 填充无效：密钥 / requestId 不匹配或报文不是密文", e)
        }
        return try {
            gunzip(plain).toString(Charsets.UTF_8)
        } catch (e: Exception) {
            throw EnvelopeException("gzip 解压失败", e)
        }
    }

    /**
     * 解出最终 JSON：以 `{` 开头且能解析为对象时，只接受 status 为 "n"、error 为字符串、
     * errorCode 为数字的明文协议 JSON（字符串形式的 errorCode 转为数字），否则抛异常；
     * 其余情况按信封 open 后解析。
     */
    fun decodeResponse(raw: String, requestId: String, masterKey: String, json: Json): JsonObject {
        val trimmed = raw.trimStart()
        if (trimmed.startsWith("{")) {
            // If the text starts with a brace but does not parse as an object, obj is null and the
            // raw text falls through to open.
            var obj = runCatching { json.parseToJsonElement(trimmed) as? JsonObject }.getOrNull()
            if (obj != null) {
                val status = (obj["status"] as? JsonPrimitive)?.content
                val error = obj["error"]
                val errorCode = obj["errorCode"]
                val errorOk = error == null || (error is JsonPrimitive && error.isString)
                val codeOk = when {
                    errorCode == null -> true
                    // JsonNull is also a JsonPrimitive, so it is excluded explicitly. A number
                    // passes if it parses as a double, so 1.5 is accepted but true is not.
                    errorCode is JsonPrimitive && errorCode !is JsonNull ->
                        if (errorCode.isString) DIGITS.matches(errorCode.content)
                        else errorCode.content.toDoubleOrNull() != null
                    else -> false
                }
                // A parseable object that fails any check throws instead of being tried as
                // ciphertext, and a missing status counts as a failure.
                if (status != "n" || !errorOk || !codeOk) {
                    throw EnvelopeException("后端返回了非协议明文 JSON：${trimmed.take(200)}")
                }
                // 字符串形式的 errorCode 统一转成数字
                if (errorCode != null && (errorCode as JsonPrimitive).isString) {
                    // For example, {"status":"n","errorCode":"42"} is returned with errorCode as
                    // the number 42.
                    obj = JsonObject(obj + ("errorCode" to JsonPrimitive(errorCode.content.toLong())))
                }
                return obj
            }
        }
        val plain = open(raw, requestId, masterKey)
        return json.parseToJsonElement(plain) as? JsonObject
            ?: throw EnvelopeException("解密结果不是 JSON 对象")
    }

    /** 毫秒时间戳字符串的前 11 位。 */
    fun timeHeader(nowMillis: Long = System.currentTimeMillis()): String = nowMillis.toString().take(11)

    private fun gzip(data: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        // use closes the gzip stream, which writes its trailer before out is read.
        GZIPOutputStream(out).use { it.write(data) }
        return out.toByteArray()
    }

    private fun gunzip(data: ByteArray): ByteArray =
        GZIPInputStream(ByteArrayInputStream(data)).use { it.readBytes() }

    /**
     * Each pair of hex digits becomes one byte, so "0a1b" gives 10 and 27.
     */
    private fun String.hexToBytes(): ByteArray =
        ByteArray(length / 2) { substring(it * 2, it * 2 + 2).toInt(16).toByte() }
}
