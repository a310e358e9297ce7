package tv.weltavia.app.core.designsystem.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import tv.weltavia.app.core.designsystem.theme.CbTheme

/**
 * Cover / poster image loaded through the app's singleton Coil loader (built by [CbImageLoader]).
 * A plain muted fill stands in while loading, when the load fails and when there is no URL.
 */
@Composable
fun PosterImage(
    url: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
) {
    val placeholder = ColorPainter(CbTheme.colors.muted)
    // A blank URL counts as missing, so it shows the fallback instead of a failed request.
    AsyncImage(
        model = url?.takeIf { it.isNotBlank() },
        contentDescription = contentDescription,
        modifier = modifier,
        placeholder = placeholder,
        error = placeholder,
        fallback = placeholder,
        contentScale = contentScale,
    )
}
