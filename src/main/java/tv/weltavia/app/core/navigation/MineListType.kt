package tv.weltavia.app.core.navigation

/** 我的列表子页类型（/mine/{type}）。path segment 用 [value]，标题用 [title]。 */
enum class MineListType(val value: String, val title: String) {
    History("history", ""),
    Love("love", ""),
    Favorite("favorite", ""),
    Continue("continue", "");

    companion object {
        fun from(value: String?): MineListType = entries.firstOrNull { it.value == value } ?: History
    }
}
