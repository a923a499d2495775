/*
 * Defines the app's text styles once in a single object and exposes them under alias names, type
 * aliases and top-level getters, so every screen reaches the same TextStyle instances. Only link
 * and placeholder build new styles, and they copy a base style on each read.
 */
package app.vpn.ui

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import com.priravex.vpn.core.ui.theme.PriravexColors

/**
 * Fixed text styles built once when the class loads. All use the dark colour except the label
 * style, which uses the muted one.
 */
object PriravexTypography {
    // Each style pairs a font size with a slightly larger line height. Here 40 goes with 46,
    // six more.
    val titleTextStyle = TextStyle(color = PriravexColors.Dark, fontSize = 40.sp, fontWeight = FontWeight.Bold, lineHeight = 46.sp)
    val subtitleTextStyle = TextStyle(color = PriravexColors.Dark, fontSize = 30.sp, fontWeight = FontWeight.Bold, lineHeight = 36.sp)
    val bodyTextStyle = TextStyle(color = PriravexColors.Dark, fontSize = 22.sp, fontWeight = FontWeight.SemiBold, lineHeight = 28.sp)
    /**
     * The caption pairs 18 with 25, a gap of seven, which is one more than the title's six. The
     * label pairs 16 with 20.
     */
    val captionTextStyle = TextStyle(color = PriravexColors.Dark, fontSize = 18.sp, fontWeight = FontWeight.Medium, lineHeight = 25.sp)
    val labelTextStyle = TextStyle(color = PriravexColors.Muted, fontSize = 16.sp, fontWeight = FontWeight.Normal, lineHeight = 20.sp)
    // Only the button style passes a font family, and its last argument also differs from the
    // other styles.
    val buttonTextStyle = TextStyle(color = PriravexColors.Dark, fontSize = 17.sp, fontWeight = FontWeight.Medium, fontFamily = FontFamily.Default, lineHeight = 24.sp)
    // Same size and weight as the body style, but the line height is 26 instead of 28.
    val footnoteTextStyle = TextStyle(color = PriravexColors.Dark, fontSize = 22.sp, fontWeight = FontWeight.SemiBold, lineHeight = 26.sp)

    /**
     * These getters return the stored styles, so every read gives the same instance.
     * headingTextStyle is a second name for the subtitle style.
     */
    val title get() = titleTextStyle
    val subtitle get() = subtitleTextStyle
    val headingTextStyle get() = subtitleTextStyle
    val body get() = bodyTextStyle
    val caption get() = captionTextStyle
    val label get() = labelTextStyle
    /**
     * link copies the caption style with an underline on each read, so it returns a new TextStyle
     * every time.
     */
    val link get() = captionTextStyle.copy(textDecoration = TextDecoration.Underline)
}

/**
 * Both aliases name the same object, so code using either one reads the same styles.
 */
typealias AppTypography = PriravexTypography
typealias TvTypography = PriravexTypography

/** The onboarding screen's styles. */
object OnboardingTypography {
    val cardTitle get() = PriravexTypography.subtitleTextStyle
    val headline get() = PriravexTypography.titleTextStyle
    val body get() = PriravexTypography.bodyTextStyle
    val placeholder get() = PriravexTypography.captionTextStyle.copy(color = PriravexColors.Muted)
}

// The card styles of CardContent.kt and the update status card.
val LabelStyle get() = PriravexTypography.labelTextStyle
val TitleStyle get() = PriravexTypography.subtitleTextStyle
val BodyStyle get() = PriravexTypography.bodyTextStyle
/**
 * StatusTitleStyle and BodyStyle both resolve to bodyTextStyle, so changing it restyles the card
 * bodies and the status heading together.
 */
val StatusTitleStyle get() = PriravexTypography.bodyTextStyle
val StatusBodyStyle get() = PriravexTypography.captionTextStyle
