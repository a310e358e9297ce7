/*
 * Renders the feedback body input with a length counter under it, and sends each edit to onEdit as
 * a function that copies the form with the new content.
 */
package tv.weltavia.app.feature.mine

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.theme.CbTheme

@Composable
private fun ContentField(
    form: FeedbackForm,
    onEdit: ((FeedbackForm) -> FeedbackForm) -> Unit,
    isRequest: Boolean,
    isComplaint: Boolean,
    errors: FeedbackErrors,
) {
    // The text is cut at 2050 characters before it reaches the form, whatever limit the counter
    // shows.
    Input(
        form.content,
        { v -> onEdit { it.copy(content = v.take(2050)) } },
        when {
            // If both flags are set, the request hint is used.
            isRequest -> "还有哪些信息可以帮助我们找到这部作品？"
            isComplaint -> "请描述你要投诉的内容与理由"
            else -> "说说你的建议或遇到的问题"
        },
        isError = errors.content != null,
        5,
    )
    // The counter uses the trimmed length, so an input of "  ab " shows 2.
    val limit = if (isRequest) FeedbackFormViewModel.REQUEST_NOTE_MAX else FeedbackFormViewModel.CONTENT_MAX
    Text(
        "${form.content.trim().length} / $limit",
        color = CbTheme.colors.foregroundSoft,
        style = MaterialTheme.typography.labelSmall,
        textAlign = TextAlign.End,
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
    )
}
