/*
 * Lays out one row of the bypass app list. invoke is called with the caller's ColumnScope and a
 * focus flag. It draws a padded Row holding an optional 44 dp icon, a weighted title and subtitle
 * column, and a 34 dp round mark that shows whether the app is bypassed. All the row's data comes
 * from the constructor, so between instances only the focus flag changes what is drawn.
 */
package app.vpn.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.priravex.vpn.core.ui.components.AppIcon
import com.priravex.vpn.core.ui.theme.PriravexColors

/**
 * Card body for one app row: optional app icon, title and subtitle, and a round
 * mark that is filled and checked when [bypassed] is set.
 */
internal class AppBypassCardContent(
  private val appPackage: String?,
  private val bypassed: Boolean,
  private val title: String,
  private val subtitle: String,
) {

  /**
   * focused only changes the subtitle colour: dark at 70% alpha when focused, muted otherwise.
   */
  @Composable
  operator fun invoke(scope: ColumnScope, focused: Boolean) {
          // The padding is 24 dp at the sides and 14 dp at top and bottom. For a row 600 dp wide
          // with an icon, the fixed parts take 24 + 44 + 18 + 16 + 34 + 24 = 160 dp, which leaves
          // 440 dp for the text.
          Row(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
          ) {
            // With no icon URL, both the icon and its 18 dp gap are left out, so the text starts
            // at the row padding.
            if (appPackage != null) {
              // The icon is drawn at 44 dp on the surface colour, which is larger than the 34 dp
              // mark.
              AppIcon(
                packageName = appPackage,
                size = 44.dp,
                color = PriravexColors.surface,
              )
              Spacer(modifier = Modifier.width(18.dp))
            }
            // Weight 1 gives the text the remaining width, which keeps the mark at the right edge.
            // Long text is cut with an ellipsis: one line for the title, three for the subtitle.
            Column(modifier = Modifier.weight(1f)) {
              // The title uses the body style on one line; the subtitle uses the label style with
              // only its colour replaced.
              Text(
                text = title,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTypography.bodyTextStyle,
              )
              Text(
                text = subtitle,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
                style = AppTypography.labelTextStyle.copy(
                  color = if (focused) {
                    PriravexColors.dark.copy(alpha = 0.7f)
                  } else {
                    PriravexColors.muted
                  },
                ),
              )
            }
            // A fixed 16 dp gap keeps the text off the mark even when the column takes its whole
            // width.
            Spacer(modifier = Modifier.width(16.dp))
            // Round mark: dark fill with a check when set, surface fill otherwise.
            Box(
              modifier = Modifier
                .size(34.dp)
                .clip(CircleShape)
                .background(
                  if (bypassed) PriravexColors.dark else PriravexColors.surface,
                ),
              contentAlignment = Alignment.Center,
            ) {
              // The check is drawn only in the set state. Its content description is null, so it
              // gives screen readers no label.
              if (bypassed) {
                // A 22 dp check inside the 34 dp circle leaves 6 dp on each side and shows yellow
                // on the dark fill.
                Icon(
                  imageVector = Icons.Filled.Check,
                  contentDescription = null,
                  modifier = Modifier.size(22.dp),
                  tint = PriravexColors.yellow,
                )
              }
            }
          }
  }
}
