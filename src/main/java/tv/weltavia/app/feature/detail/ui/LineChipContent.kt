/*
 * Draws one pill-shaped chip per index in a lazy row, labelled with names[index]. The chip whose
 * index equals selected gets a tinted background and primary text color. A tap only passes its
 * index to onSelect. Because selected is fixed per instance, the highlight moves only when a new
 * instance is built with another selected value.
 */
package tv.weltavia.app.feature.detail.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.theme.CbTheme

private class LineChipContent(
  private val selected: Int,
  private val onSelect: (Int) -> Unit,
  private val names: List<String>,
) {
  @Composable
  operator fun invoke(
    lazyItemScope: LazyItemScope,
    index: Int,
  ) {
    // Only one index can match, so at most one chip is highlighted; a selected of -1 or past the
    // end highlights none.
    val sel = index == selected
    Box(
      modifier = Modifier
      .height(36.dp)
      .clip(RoundedCornerShape(18.dp))
      .background(if (sel) CbTheme.colors.primary.copy(alpha = 0.18f) else CbTheme.colors.muted)
      .clickable(onClick = {
        onSelect(index)
      })
      .padding(horizontal = 16.dp, vertical = 0.dp),
      contentAlignment = Alignment.Center,
    ) {
      // names must hold at least as many entries as the row has items, or this lookup throws.
      Text(
        text = names[index],
        style = MaterialTheme.typography.labelLarge,
        color = if (sel) CbTheme.colors.primary else CbTheme.colors.foregroundSoft,
      )
    }
  }
}
