/*
 * Renders one entry of a horizontal cast list, picked by index from person and role pairs. Each
 * entry stacks an avatar, a single ellipsized name line and the role, and a tap sends the person
 * and a kind string to onPerson.
 */
package tv.weltavia.app.feature.detail.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.model.PersonRef

private class CastRowItem(
  private val items: List<Pair<PersonRef, String>>,
  private val onPerson: (PersonRef, String) -> Unit,
) {
  @Composable
  operator fun invoke(
    lazyItemScope: LazyItemScope,
    index: Int,
  ) {
    // The index must lie within items or the lookup throws; the pair holds the person and the role
    // label shown under the name.
    val (pRef, role) = items[index]
    // Clip comes before clickable so the press ripple follows the rounded corners, and padding
    // comes after so the vertical padding is still tappable.
    Column(
      modifier = Modifier
      .width(64.dp)
      .clip(RoundedCornerShape(8.dp))
      .clickable(onClick = {
        // The role label "导演" marks a director; everyone else is an actor.
        val kind = if (role == "导演") "director" else "actor"
        onPerson(pRef, kind)
      })
      .padding(horizontal = 0.dp, vertical = 4.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
      verticalArrangement = Arrangement.Top,
    ) {
      Avatar(pRef.avatar, pRef.name, 52)
      Spacer(Modifier.height(6.dp))
      Text(
        text = pRef.name,
        style = MaterialTheme.typography.labelMedium,
        color = CbTheme.colors.foreground,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
      )
      // The role text has no line limit, so a long role can wrap onto more lines.
      Text(text = role, style = MaterialTheme.typography.labelSmall, color = CbTheme.colors.foregroundSoft)
    }
  }
}
