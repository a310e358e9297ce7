package tv.weltavia.app.core.model

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

/**
 * app.android 업데이트 정책 객체.
 *
 * [Companion.fromSiteInfoRaw]는 `raw` 트리의 `app.android`에서 읽고, 버전 값은
 * [Companion.asStrictPositiveLong]로 엄격 파싱한다.
 */
data class AndroidUpdateInfo(
    val versionCode: Long,
    val versionName: String,
    val minVersionCode: Long?,
    val apkUrl: String,
    /** 소문자 hex SHA-256 또는 null. 형식을 통과하지 못한 값은 null로 내린다. */
    val apkSha256: String?,
    val apkSize: Long?,
    val notes: String,
    val force: Boolean,
) {
    /** 최솟값 미달 ⇒ 강제, 새 버전 + force ⇒ 강제, 새 버전(비강제) ⇒ 선택, 그 외 ⇒ 없음. */
    fun decide(localVersionCode: Long): UpdateDecision = when {
        // The minimum check runs first, so a local build below minVersionCode is forced even when
        // versionCode is not newer or force is false.
        minVersionCode != null && localVersionCode < minVersionCode -> UpdateDecision.Force(this)
        localVersionCode < versionCode && force -> UpdateDecision.Force(this)
        localVersionCode < versionCode -> UpdateDecision.Optional(this)
        else -> UpdateDecision.None
    }

    companion object {
        private val SHA256 = Regex("^[0-9a-fA-F]{64}$")

        /**
         * 소스 중 versionCode가 가장 큰 Android 레코드를 선택한다. 동률이면 첫 레코드를 유지하되,
         * minVersionCode는 모든 레코드 중 가장 큰 값을 적용한다.
         */
        fun newest(vararg sources: AndroidUpdateInfo?): AndroidUpdateInfo? {
            val available = sources.filterNotNull()
            val newest = available.maxByOrNull { it.versionCode } ?: return null
            val strictestMin = available.mapNotNull { it.minVersionCode }.maxOrNull()
            // The strictest minimum across all sources wins, so the chosen record cannot loosen
            // it. Example: (code 5, min 2) and (code 4, min 3) give code 5 with min 3.
            return if (strictestMin == newest.minVersionCode) newest
            else newest.copy(minVersionCode = strictestMin)
        }

        /** `raw["app"]["android"]` — 키 누락 / 객체형이 아님 ⇒ null. */
        fun fromSiteInfoRaw(raw: JsonObject): AndroidUpdateInfo? =
            parse(raw["app"].asObjectOrEmpty()["android"])

        fun parse(node: JsonElement?): AndroidUpdateInfo? {
            val o = node as? JsonObject ?: return null
            val code = asStrictPositiveLong(o["version_code"]) ?: return null
            val url = o["apk_url"].asStringOrNull().orEmpty().trim()
            // A missing, blank or non-https URL drops the whole record.
            if (!url.startsWith("https://", ignoreCase = true)) return null
            // An empty name falls back to the code, e.g. 42 gives "42".
            val name = o["version_name"].asStringOrNull().orEmpty().trim().ifEmpty { code.toString() }
            val minCode = asStrictPositiveLong(o["min_version_code"])
            // A malformed hash becomes null instead of rejecting the record.
            val sha256 = o["apk_sha256"].asStringOrNull()?.trim()?.takeIf { it.matches(SHA256) }?.lowercase()
            val size = asStrictPositiveLong(o["apk_size"])
            val notes = o["notes"].asStringOrNull().orEmpty().trim()
            return AndroidUpdateInfo(
                versionCode = code,
                versionName = name,
                minVersionCode = minCode,
                apkUrl = url,
                apkSha256 = sha256,
                apkSize = size,
                notes = notes,
                force = o["force"].asYnBoolean() ?: false,
            )
        }

        /** 엄격 양수 Long — 십진 문자열과 정수 모두 수용; 0/음수/소수/불리언/비숫자는 null. */
        private fun asStrictPositiveLong(e: JsonElement?): Long? {
            val p = e as? JsonPrimitive ?: return null
            // This rejects bare true/false. Quoted strings go on to the digit check.
            if (p.booleanOrNull != null && !p.isString) return null
            val s = p.content.trim()
            // At most 18 digits keeps toLong within range. Signs, decimals and blanks fail here.
            if (!s.matches(Regex("^\\d{1,18}$"))) return null
            return s.toLong().takeIf { it > 0L }
        }
    }
}
