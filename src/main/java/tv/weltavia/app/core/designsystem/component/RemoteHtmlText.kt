package tv.weltavia.app.core.designsystem.component

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.text.style.TextDecoration
import tv.weltavia.app.core.designsystem.theme.CbTheme

/**
 * Renders an HTML payload as styled text. Plain text has its newlines turned into `<br>`,
 * so the payload is normalised to real HTML and parsed into an [AnnotatedString] via
 * [AnnotatedString.fromHtml] — which also turns `<a href>` into tappable links.
 */
@Composable
fun RemoteHtmlText(
    html: String,
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.bodyMedium,
    onLinkClick: ((String) -> Unit)? = null,
) {
    val primary = CbTheme.colors.primary
    // Reparsed when the html, the primary colour or the callback instance changes, since the link
    // colour and listener are baked into the string.
    val annotated = remember(html, primary, onLinkClick) {
        AnnotatedString.fromHtml(
            htmlString = html.normalize(),
            linkStyles = TextLinkStyles(
                style = SpanStyle(color = primary, textDecoration = TextDecoration.Underline),
            ),
            linkInteractionListener = onLinkClick?.let { cb ->
                LinkInteractionListener { (it as? LinkAnnotation.Url)?.let { url -> cb(url.url) } }
            },
        )
    }
    // The color argument overrides any colour in style. Link spans keep primary.
    Text(
        text = annotated,
        modifier = modifier,
        color = CbTheme.colors.foreground,
        style = style,
    )
}

/** Strips script/style blocks, and treats a tagless (plain-text) payload as HTML lines. */
private fun String.normalize(): String {
    // (?is) makes the match case-insensitive and lets '.' span newlines. The \1 backreference
    // needs the closing tag to match the opening one. The lazy .*? stops each match at the first
    // closing tag, so text between two blocks is kept.
    val noScript = replace(Regex("(?is)<(script|style)[^>]*>.*?</\\1>"), "")
    // A single '<' anywhere marks the whole payload as HTML, and its newlines are then left
    // unconverted.
    return if ('<' in noScript) noScript else noScript.replace("\n", "<br>")
}
