/*
 * Holds error texts for each field of the new-feedback form, where null means the field has no
 * error.
 */
package tv.weltavia.app.feature.mine

/**
 * 反馈相关表单错误。
 *  - 新建表单：title/year/people/category/content/contact/confirm
 */
data class FeedbackErrors(
    val title: String? = null,
    val year: String? = null,
    val people: String? = null,
    val category: String? = null,
    val content: String? = null,
    val contact: String? = null,
    val confirm: String? = null,
) {
    /**
     * True only when all seven fields are null.
     */
    val isEmpty: Boolean get() = listOf(title, year, people, category, content, contact, confirm).all { it == null }
}
