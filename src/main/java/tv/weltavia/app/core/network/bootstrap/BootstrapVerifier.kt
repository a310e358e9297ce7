/*
 * Checks a signed JSON envelope against EC public keys and, only when every check passes, turns
 * its payload into a BootstrapConfig for this site. verify runs size, shape, version, base64,
 * signature, payload and site checks in that order, and returns the first failure as Rejected with
 * a reason. The key list is decoded once, at construction. isNewerOrSame is a separate check that
 * the caller applies against the issuedAt it has already accepted.
 */
package tv.weltavia.app.core.network.bootstrap

import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull
import tv.weltavia.app.core.model.BootstrapConfig

/**
 * 纯函数式验签（无 IO）。
 *
 * 流程：
 * 1. 解析信封 {v, payload, sig}
 * 2. base64 decode payload + sig
 * 3. 用任意一只内置公钥 SHA256withECDSA 验签
 * 4. payload 转 BootstrapConfig
 * 5. site 匹配 siteId
 *
 * 任何一步失败都返回 [Result.Rejected] —— 调用方决定 fall-back 策略。
 *
 * 签名算法 SHA256withECDSA，签名为 Java `Signature.getInstance("SHA256withECDSA")`
 * 默认编码（DER），公钥通过 X509EncodedKeySpec 编码（SubjectPublicKeyInfo）。
 */
class BootstrapVerifier(
    private val siteId: String,
    publicKeysBase64: List<String>,
    private val json: Json,
) {

    sealed interface Result {
        data class Ok(val config: BootstrapConfig) : Result
        data class Rejected(val reason: String) : Result
    }

    /**
     * A key that fails base64 or EC decoding is dropped, so one bad entry does not disable the
     * others; if every key fails, verify rejects all envelopes.
     */
    private val keys: List<PublicKey> = publicKeysBase64.mapNotNull { b64 ->
        runCatching { decodeKey(b64) }.getOrNull()
    }

    /** 内置可用公钥数量。 */
    val keyCount: Int get() = keys.size

    fun verify(raw: String): Result {
        if (keys.isEmpty()) {
            return Result.Rejected("未配置有效公钥")
        }
        // This runs before parsing, so oversized input never reaches the JSON parser; the limit
        // counts chars, not bytes.
        if (raw.length > MAX_ENVELOPE_CHARS) {
            return Result.Rejected("信封过大")
        }
        val parsed = runCatching { json.parseToJsonElement(raw) }.getOrNull() as? JsonObject
            ?: return Result.Rejected("信封不是 JSON 对象")
        // A missing, non-numeric or fractional v yields null and fails, as does any version other
        // than 1.
        val version = (parsed["v"] as? JsonPrimitive)?.longOrNull
        if (version != 1L) {
            return Result.Rejected("信封版本不支持")
        }
        // takeIf isString turns numbers and booleans into a rejection, so only quoted strings
        // reach base64 decoding.
        val payloadB64 = (parsed["payload"] as? JsonPrimitive)?.takeIf { it.isString }?.content
            ?: return Result.Rejected("缺 payload")
        val sigB64 = (parsed["sig"] as? JsonPrimitive)?.takeIf { it.isString }?.content
            ?: return Result.Rejected("缺 sig")

        // The basic decoder throws on URL-safe characters or embedded line breaks, and runCatching
        // turns that into a rejection.
        val payloadBytes = runCatching { Base64.getDecoder().decode(payloadB64) }.getOrNull()
            ?: return Result.Rejected("payload 不是 base64")
        val sigBytes = runCatching { Base64.getDecoder().decode(sigB64) }.getOrNull()
            ?: return Result.Rejected("sig 不是 base64")

        // 任意一只公钥通过即接受
        val matched = keys.any { verifyWith(it, payloadBytes, sigBytes) }
        if (!matched) {
            return Result.Rejected("签名无效")
        }

        // The signature was checked over the raw bytes before this parse, so unsigned content is
        // never interpreted.
        val payload = runCatching {
            json.parseToJsonElement(String(payloadBytes, Charsets.UTF_8))
        }.getOrNull() ?: return Result.Rejected("payload 不是 JSON")

        val config = BootstrapConfig.parsePayload(payload)
            ?: return Result.Rejected("payload 结构不对")

        // A payload that is correctly signed but names another site is refused here.
        if (config.site != siteId) {
            return Result.Rejected("站点不符：${config.site}")
        }

        return Result.Ok(config)
    }

    /**
     * Any exception from algorithm lookup, key init or a malformed DER signature counts as a
     * mismatch, so keys.any moves on to the next key.
     */
    private fun verifyWith(key: PublicKey, payload: ByteArray, sig: ByteArray): Boolean {
        return runCatching {
            val verifier = Signature.getInstance(ALGORITHM)
            verifier.initVerify(key)
            verifier.update(payload)
            verifier.verify(sig)
        }.getOrDefault(false)
    }

    /**
     * Trimming tolerates surrounding whitespace. The bytes must be a SubjectPublicKeyInfo for an
     * EC key, or generatePublic throws and the constructor drops the key.
     */
    private fun decodeKey(b64: String): PublicKey {
        val der = Base64.getDecoder().decode(b64.trim())
        val spec = X509EncodedKeySpec(der)
        return KeyFactory.getInstance("EC").generatePublic(spec)
    }

    companion object {
        const val ALGORITHM = "SHA256withECDSA"

        /**
         * 信封允许的最大字符数，超出直接拒绝。
         */
        const val MAX_ENVELOPE_CHARS = 65_536

        /**
         * 时间戳单调递增：拒绝比已接受版本"更旧"的 issuedAt。
         * 同版本仍接受，不算回滚。
         */
        fun isNewerOrSame(candidate: BootstrapConfig, acceptedIssuedAt: Long?): Boolean {
            if (acceptedIssuedAt == null) return true
            // Equal timestamps pass. For example, with 1000 accepted, a candidate of 1000 returns
            // true and 999 returns false.
            return candidate.issuedAt >= acceptedIssuedAt
        }
    }
}
