/*
 * Holds per-process splash and notice flags and keeps notice mute state in a KeyValueStore.
 * shouldShowNotice does not set the flag, so callers call markNoticeShown after displaying.
 */
package tv.weltavia.app.core.data.ops

/**
 * 开屏与公告层的会话级"首发互斥"协调。全局仅一份(由 DI 提供),供各 Activity 共同调用。
 * 仅含纯逻辑,公告静音状态存于 [KeyValueStore]。
 */
class LayerPolicy(
    private val store: KeyValueStore,
    private val clock: () -> Long = { System.currentTimeMillis() },
) {
    @Volatile private var splashShown = false
    @Volatile private var noticeShown = false

    /** 本次进程内首个调用者获得开屏;其后的调用均返回 false。 */
    @Synchronized fun tryAcquireSplash(): Boolean {
        if (splashShown) return false
        splashShown = true
        return true
    }

    /** 是否展示公告:本会话尚未展示过,且该签名不在静音期内。 */
    @Synchronized fun shouldShowNotice(signature: String): Boolean {
        if (noticeShown) return false
        val until = store.getLong(K_MUTE_UNTIL) ?: 0L
        val sameMute = store.getString(K_MUTE_SIG)
        // A missing deadline reads as 0, which means the notice is not muted; mute also requires
        // the stored signature to equal this one.
        val muted = until > clock() && sameMute == signature
        return !muted
    }

    @Synchronized fun markNoticeShown() { noticeShown = true }

    /** 对该签名的公告静音 [days] 天;签名不同的公告不受影响。 */
    @Synchronized fun muteNotice(signature: String, days: Int = 7) {
        // 24L keeps the math in Long, so 7 days adds 604,800,000 ms. Only one signature is stored,
        // so a new mute replaces the earlier one.
        store.put(K_MUTE_UNTIL, clock() + days * 24L * 3_600_000)
        store.put(K_MUTE_SIG, signature)
    }

    private companion object {
        const val K_MUTE_UNTIL = "notice_mute_until"
        const val K_MUTE_SIG = "notice_mute_sig"
    }
}
