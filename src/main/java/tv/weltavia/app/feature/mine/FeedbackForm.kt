/*
 * Immutable record of the feedback form's values; the defaults give kind "feedback", category
 * "other", empty text fields and confirm unset.
 */
package tv.weltavia.app.feature.mine

data class FeedbackForm(
    val kind: String = "feedback",
    val category: String = "other",
    val title: String = "",
    val reqType: String = "",
    val reqArea: String = "",
    val reqYear: String = "",
    val reqDirector: String = "",
    val reqActors: String = "",
    val content: String = "",
    val contact: String = "",
    val confirm: Boolean = false,
)
