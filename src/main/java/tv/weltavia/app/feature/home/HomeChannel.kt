package tv.weltavia.app.feature.home

/** Home 顶类：`code == null` 表示「推荐」分区。 */
data class HomeChannel(
    val navId: String,
    val name: String,
    /** null=推荐。 */
    val code: String?,
) {
    /**
     * Computed from code on each read, so it always agrees with code.
     */
    val isRecommend: Boolean get() = code == null
}
