/*
 * Turns a raw NotificationItem into a display model for the notifications tab. `from` reads the
 * item's JSON payload through two local lookups, one returning a string and one a long. It then
 * branches on the kind string to build the title, body, navigation route and a Kind tag. The item
 * counts as unread when it has no read timestamp, and the creation time is passed through
 * unchanged. Unrecognised kinds fall back to a generic entry with no route, showing the raw kind
 * as its body.
 */
package tv.weltavia.app.feature.mine

import kotlinx.serialization.json.JsonArray
import tv.weltavia.app.core.model.NotificationItem
import tv.weltavia.app.core.model.asLongOrNull
import tv.weltavia.app.core.model.asStringOrNull
import tv.weltavia.app.core.navigation.Routes

/**
 * 单条站内信的展示模型：按 kind 解析 payload，拼出标题、正文和点击后的去处。
 *
 * 支持的 kind：
 *  - `new_episodes`  订阅剧更新了 → 标题 + "已更新至第 to 集"，跳详情（有 media_id 才能跳）
 *  - `feedback_reply` / `complaint_result`  工单回复 / 结果 → 标签 + note/状态，跳反馈详情
 *  - `new_arrival`   资源库上新 → 标签 + 新上 N 部，跳资源库
 *  - 其它 kind → 兜底：标题"站内提醒" + 原 kind
 */
data class NotificationView(
    val id:      String,
    val title:   String,
    val body:    String,
    /** 点击后要 navigate 的 route；null = 不可点（无处可去）。 */
    val route:   String?,
    val unread:  Boolean,
    val time:    String,
    val kind:    Kind,
) {
    /**
     * Records which branch of from built the view; Other marks the fallback branch.
     */
    enum class Kind { Episodes, Feedback, Arrival, Other }

    companion object {
        fun from(n: NotificationItem): NotificationView {
            val p = n.payload
            val unread = n.readAt == null
            // Both helpers return null when the key is absent from the payload.
            fun s(k: String) = p[k]?.asStringOrNull()
            fun l(k: String) = p[k]?.asLongOrNull()

            return when (n.kind) {
                "new_episodes" -> {
                    // A blank title counts as absent, so the 《》 part is left out; with title ""
                    // and to = 12 the body is just "已更新至第 12 集".
                    val title   = s("title")?.takeIf { it.isNotBlank() }
                    // A missing or non-positive episode number switches the body to the generic
                    // "有新集可看".
                    val to      = l("to") ?: 0L
                    // Without media_id the route stays null, so the entry cannot be opened.
                    val mediaId = l("media_id")
                    NotificationView(
                        id   = n.id,
                        title = "你追的剧更新了",
                        body  = listOfNotNull(
                            title?.let { "《$it》" },
                            if (to > 0) "已更新至第 $to 集" else "有新集可看",
                        ).joinToString(" "),
                        route = if (mediaId != null) Routes.detail(mediaId) else null,
                        unread = unread, time = n.createdAt, kind = Kind.Episodes,
                    )
                }
                "feedback_reply", "complaint_result" -> {
                    val label = MineFormat.complaintKindLabel(s("kind"))
                    // A note made only of whitespace trims to empty, so the body falls back to
                    // "点开查看详情".
                    val note  = s("note")?.trim().orEmpty()
                    val status = s("status")
                    // Any other status, including null, leaves verdict empty, and the title
                    // becomes the reply form; status "resolved" gives "你的" + label + "已处理".
                    val verdict = when (status) {
                        "resolved" -> "已处理"
                        "rejected" -> "未被采纳"
                        else -> ""
                    }
                    // A missing or non-positive id routes to the "feedback/mine" list instead of a
                    // detail page.
                    val complaintId = l("complaint_id")
                    NotificationView(
                        id   = n.id,
                        title = if (verdict.isNotEmpty()) "你的$label$verdict" else "客服回复了你的$label",
                        body  = note.ifEmpty { "点开查看详情" },
                        route = if (complaintId != null && complaintId > 0) Routes.feedbackDetail(complaintId)
                                else "feedback/mine",
                        unread = unread, time = n.createdAt, kind = Kind.Feedback,
                    )
                }
                "new_arrival" -> {
                    val count = l("count") ?: 0L
                    // If tags is missing or not a JSON array, the list is empty; elements that
                    // yield null are dropped.
                    val tags  = (p["tags"] as? JsonArray)?.mapNotNull { it.asStringOrNull() }.orEmpty()
                    // With tags ["a","b"] and count 3 the body is "a、b 新上 3 部"; with no tags and
                    // no count it is "订阅题材 新上 0 部".
                    val topic = tags.joinToString("、").ifEmpty { "订阅题材" }
                    NotificationView(
                        id   = n.id,
                        title = "你追的题材有上新",
                        body  = "$topic 新上 $count 部",
                        route = "library",
                        unread = unread, time = n.createdAt, kind = Kind.Arrival,
                    )
                }
                else -> NotificationView(
                    id   = n.id,
                    title = "站内提醒",
                    body  = n.kind,
                    route = null,
                    unread = unread, time = n.createdAt, kind = Kind.Other,
                )
            }
        }
    }
}
