/*
 * Title input: each edit is cut to 100 characters and copied into the form through onEdit.
 */
package tv.weltavia.app.feature.mine

import androidx.compose.runtime.Composable

@Composable
private fun TitleField(form: FeedbackForm, onEdit: ((FeedbackForm) -> FeedbackForm) -> Unit, errors: FeedbackErrors) {
    Input(form.title, { v -> onEdit { it.copy(title = v.take(100)) } }, "例如：漫长的季节", isError = errors.title != null)
}
