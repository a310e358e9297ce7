/*
 * Pairs each mine sub-list page's route segment with its display title.
 */
package tv.weltavia.app.core.navigation

/** 我的列表子页类型（/mine/{type}）。path segment 用 [value]，标题用 [title]。 */
enum class MineListType(val value: String, val title: String) {
    History("history", "观看历史"),
    Love("love", "我的点赞"),
    Favorite("favorite", "我的追剧"),
    Continue("continue", "继续观看");

    companion object {
        /**
         * Unknown or null value falls back to History.
         */
        fun from(value: String?): MineListType = entries.firstOrNull { it.value == value } ?: History
    }
}
