/*
 * Screen state that pairs the form with its errors, an optional target, a submitting flag and any
 * submitted id.
 */
package tv.weltavia.app.feature.mine

data class FeedbackFormUiState(
    val form: FeedbackForm = FeedbackForm(),
    val errors: FeedbackErrors = FeedbackErrors(),
    val targetType: String? = null,
    val targetId: Long? = null,
    val submitting: Boolean = false,
    val submittedId: Long? = null,
)
