/*
 * Provides the app's focus-driven buttons, cards, dialogs and QR drawing. animatedButton is the
 * base: it tracks its own focus, animates scale, shadow offset and fill, records the focused
 * requester into FocusMemory when one is provided, and passes the focus flag to its content.
 * actionButton maps a ButtonKind to four colours on top of it, and the other helpers fix sizes or
 * layouts and delegate to one of these two. Dialogs go through shared state: overlayDialog
 * registers an OverlayEntry in the OverlayHost given by LocalOverlayHost, and overlayDialogs draws
 * every registered entry with focus memory turned off.
 */
@file:JvmName("ButtonKt")

package app.vpn.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.priravex.vpn.core.ui.theme.PriravexColors
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * Null by default. animatedButton records the focused requester here only when a FocusMemory is
 * provided.
 */
val LocalFocusMemory = compositionLocalOf<FocusMemory?> { null }
/**
 * overlayDialog shows nothing while this is null.
 */
val LocalOverlayHost = compositionLocalOf<OverlayHost?> { null }

/**
 * A confirmation dialog shown through [overlayDialog], with a confirm button and an optional
 * cancel button when [dismissText] is given.
 */
@Composable
fun confirmDialog(title: String,
                  message: String,
                  confirmText: String,
                  onConfirm: () -> Unit,
                  onCancel: () -> Unit,
                  dismissText: String?,
                  dismissable: Boolean = false) {
    // Remembered, so the same requester survives recomposition and stays on one button. With
    // dismissable = true and dismissText = "Cancel", focusConfirm is false and Cancel gets the
    // requester; with dismissText null, the confirm button gets it whatever dismissable is.
    val focusRequester = remember { FocusRequester() }
    // Exactly one button carries focusRequester. The cancel button gets it when dismissable is set
    // and the button exists; otherwise the confirm button does.
    val focusConfirm = !dismissable || dismissText == null

    // onCancel is both the cancel button's handler and the onDismiss stored on the overlay entry.
    overlayDialog(title = title, onDismiss = onCancel) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(message, color = PriravexColors.Dark)

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (dismissText != null) {
                    // Cancel comes first in the row, so it sits left of confirm; both take weight
                    // 1f and split the width equally after the 8 dp gap.
                    actionButton(
                        text = dismissText,
                        onClick = onCancel,
                        modifier = Modifier.weight(1f),
                        focusRequester = if (!focusConfirm) focusRequester else null
                    )
                }
                // A dismissable dialog shows its confirm button in the Danger colours, cream that
                // turns red with white text on focus; otherwise it uses the Primary yellow.
                actionButton(
                    text = confirmText,
                    onClick = onConfirm,
                    modifier = Modifier.weight(1f),
                    kind = if (dismissable) ButtonKind.Danger else ButtonKind.Primary,
                    focusRequester = if (focusConfirm) focusRequester else null
                )
            }
        }
    }
}

/**
 * Base of every button here: a focusable, clickable box that animates over 120 ms to a 1.05x
 * scale, a 10 dp shadow offset and focusedBackground when focused, and back to 1x, 4 dp and
 * unfocusedBackground when not. The focus flag passed to content comes from the box's own
 * onFocusChanged, not from the caller.
 */
@Composable
fun animatedButton(onClick: () -> Unit,
                   modifier: Modifier,
                   focusRequester: FocusRequester? = null,
                   shape: RoundedCornerShape = RoundedCornerShape(14.dp),
                   unfocusedBackground: Color = PriravexColors.Cream,
                   focusedBackground: Color = PriravexColors.Yellow,
                   enabled: Boolean = true,
                   content: @Composable BoxScope.(Boolean) -> Unit) {
    // Remembered per call site, so each button keeps its own focus flag; onFocusChanged is its
    // only writer.
    val isFocused = remember { mutableStateOf(false) }
    // Falls back to the button's own requester so focus memory always has one to record.
    val resolvedFocusRequester = focusRequester ?: remember { FocusRequester() }
    // Captured during composition; the onFocusChanged lambda writes to whichever memory was
    // current at that composition.
    val focusMemory = LocalFocusMemory.current
    // The three animations share the 120 ms tween and the same target flag, so scale, shadow and
    // fill move together.
    val scale = animateFloatAsState(
        targetValue = if (isFocused.value) 1.05f else 1f,
        animationSpec = tween(durationMillis = 120),
        label = "scale"
    )
    val lift = animateDpAsState(
        targetValue = if (isFocused.value) 10.dp else 4.dp,
        animationSpec = tween(durationMillis = 120),
        label = "lift"
    )
    // The colour targets are the caller's two backgrounds; actionButton passes Surface as
    // unfocusedBackground for a disabled button.
    val bgColor = animateColorAsState(
        targetValue = if (isFocused.value) focusedBackground else unfocusedBackground,
        animationSpec = tween(durationMillis = 120),
        label = "fill"
    )
    // With indication null there is no ripple; focus is shown through scale, lift, colour and
    // border instead.
    val interactionSource = remember { MutableInteractionSource() }
    // Order matters here. graphicsLayer scales everything after it, the shadow included.
    // drawBehind comes before alpha and clip, so the shadow is neither faded when disabled nor cut
    // off by the shape.
    val finalModifier = modifier
        .focusRequester(resolvedFocusRequester)
        .onFocusChanged { state ->
            isFocused.value = state.isFocused
            // Skipped when no FocusMemory is provided, as inside overlayDialogs.
            if (state.isFocused) focusMemory?.lastFocused = resolvedFocusRequester
        }
        .graphicsLayer {
            // Scaling at layer level leaves the measured size unchanged, so neighbours don't move
            // when a button grows by 5%.
            scaleX = scale.value
            // scale.value is read inside the layer block, so animation frames update the layer
            // without recomposing the button.
            scaleY = scale.value
        }
        .drawBehind {
            // Offset shadow that grows with the lift animation
            val offset = lift.value.toPx()
            // The offset animates from 4dp to 10dp over 120 ms when the button gains focus.
            drawRoundRect(
                color = PriravexColors.Dark,
                topLeft = Offset(offset, offset),
                size = size,
                cornerRadius = CornerRadius(14.dp.toPx())
            )
        }
        .alpha(if (!enabled) 0.75f else 1f)
        .clip(shape)
        .background(bgColor.value, shape)
        .border(if (isFocused.value) 4.dp else 3.dp, PriravexColors.Dark, shape)
        .clickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = enabled,
            onClick = onClick
        )
    // Content is centred; helpers that need a full-width layout add fillMaxWidth inside their own
    // content, as summaryButton and FocusCard do.
    Box(
        modifier = finalModifier,
        contentAlignment = Alignment.Center
    ) {
        // Passes the focus state so content can switch its colours along with the background.
        content(isFocused.value)
    }
}

/** Renders the dialogs registered on [items]; focus memory is switched off inside them. */
@Composable
fun overlayDialogs(items: OverlayHost) {
    // Iterates a snapshot state list, so adding or removing an entry recomposes this loop; entries
    // are drawn in the order they were added.
    for (item in items.entries) {
        // Keyed by entry so each dialog keeps its own state when others are added or removed.
        key(item) {
            // Focus memory is switched off here so focusing a dialog button doesn't overwrite the
            // last focused button behind the dialog.
            CompositionLocalProvider(LocalFocusMemory provides null) {
                // Reads each entry's fields here; because they are mutable state, an update
                // written by overlayDialog's SideEffect recomposes this entry.
                ActionCardContent(item.onDismiss, item.dismissOnOutsideClick, item.modifier, item.title, item.content)()
            }
        }
    }
}

/**
 * Renders [content] as a QR code drawn onto a canvas of the given [size].
 */
@Composable
@JvmName("qrCode")
fun qrCode(content: String, size: Dp, modifier: Modifier = Modifier) {
    // Encoded again only when content changes. QRCodeWriter throws on an empty string.
    val matrix = remember(content) {
        // Uses medium error correction; a margin of 0 drops the quiet zone, so the matrix holds
        // only the code's own modules.
        val hints = mapOf(
            EncodeHintType.MARGIN to 0,
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M
        )
        // Width and height 0: one matrix cell per module, no quiet zone
        QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 0, 0, hints)
    }
    // With a margin of 0, the white background and 12dp padding give the code its light border.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(Color.White)
            .border(3.dp, PriravexColors.Dark, RoundedCornerShape(10.dp))
            .padding(12.dp),
        contentAlignment = Alignment.Center
    ) {
        // The canvas is size by size, and the Box measures size plus 24 dp on each axis: 12 dp of
        // padding on every side, with the 3 dp border drawn inside that padding.
        Canvas(modifier = Modifier.size(size)) {
            // The canvas is square, so the width gives the cell size for both axes. For example,
            // 200 px across 25 modules makes 8 px cells.
            val cell = this.size.width / matrix.width
            // Each dark module is drawn as its own rectangle, so a 25 by 25 code draws at most 625
            // rectangles on every draw pass.
            for (y in 0 until matrix.height) {
                for (x in 0 until matrix.width) {
                    // matrix[x, y] calls BitMatrix.get with the column first, then the row.
                    if (matrix[x, y]) {
                        drawRect(
                            color = Color.Black,
                            topLeft = Offset(x * cell, y * cell),
                            size = Size(cell, cell)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Text button over animatedButton whose colours come from kind. Four values are chosen, a fill and
 * a text colour for each focus state, and the text colour follows the focus flag that
 * animatedButton passes in. A disabled button shows Surface as its unfocused fill.
 */
@Composable
fun actionButton(text: String,
                 onClick: () -> Unit,
                 modifier: Modifier = Modifier,
                 kind: ButtonKind = ButtonKind.Secondary,
                 icon: ImageVector? = null,
                 focusRequester: FocusRequester? = null,
                 fontSize: Int = 22,
                 iconSize: Dp = 16.dp,
                 enabled: Boolean = true,
                 verticalPadding: Dp = 12.dp) {
    val backgroundColor: Color
    val focusedBackgroundColor: Color
    val contentColor: Color
    val focusedContentColor: Color
    // The when covers every ButtonKind, so all four vals are assigned before use; a new kind must
    // add a branch here.
    when (kind) {
        ButtonKind.Primary -> {
            // Primary keeps the same yellow fill and dark text when focused, so focus shows only
            // through scale, shadow and border.
            backgroundColor = PriravexColors.Yellow
            focusedBackgroundColor = PriravexColors.Yellow
            contentColor = PriravexColors.Dark
            focusedContentColor = PriravexColors.Dark
        }
        ButtonKind.Secondary -> {
            backgroundColor = PriravexColors.Cream
            focusedBackgroundColor = PriravexColors.Yellow
            contentColor = PriravexColors.Dark
            focusedContentColor = PriravexColors.Dark
        }
        ButtonKind.Danger -> {
            // Danger is cream with red text until focused, then a red fill with white text.
            backgroundColor = PriravexColors.Cream
            focusedBackgroundColor = PriravexColors.Destructive
            contentColor = PriravexColors.Destructive
            focusedContentColor = Color.White
        }
        ButtonKind.DangerSolid -> {
            // DangerSolid is red with white text in both states.
            backgroundColor = PriravexColors.Destructive
            focusedBackgroundColor = PriravexColors.Destructive
            contentColor = Color.White
            focusedContentColor = Color.White
        }
        ButtonKind.Busy -> {
            // Busy keeps the Surface fill in both states, the same fill a disabled button shows.
            backgroundColor = PriravexColors.Surface
            focusedBackgroundColor = PriravexColors.Surface
            contentColor = PriravexColors.Dark
            focusedContentColor = PriravexColors.Dark
        }
    }
    // enabled is passed on to animatedButton, which fades the button to 75% and stops clicks.
    animatedButton(
        onClick = onClick,
        modifier = modifier,
        focusRequester = focusRequester,
        unfocusedBackground = if (enabled) backgroundColor else PriravexColors.Surface,
        focusedBackground = focusedBackgroundColor,
        enabled = enabled
    ) { focused ->
        val textColor = if (focused) focusedContentColor else contentColor
        // The horizontal padding is fixed at 20 dp; only the vertical padding is a parameter.
        Row(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = verticalPadding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Without an icon the 8 dp spacer is left out too, so the text starts at the padding.
            if (icon != null) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    tint = textColor,
                    modifier = Modifier.size(iconSize)
                )
                Spacer(Modifier.width(8.dp))
            }
            // Single line, bold, sized in sp from the Int fontSize: 22 gives 22.sp.
            Text(text, color = textColor, fontSize = fontSize.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        }
    }
}

/**
 * Registers a dialog on the [OverlayHost] provided through [LocalOverlayHost] while it is in
 * composition; nothing is shown when no host is provided.
 */
@Composable
fun overlayDialog(title: String,
                  onDismiss: () -> Unit,
                  modifier: Modifier = Modifier,
                  dismissOnOutsideClick: Boolean = false,
                  content: @Composable () -> Unit) {
    // With no host provided, nothing is registered and the dialog never shows.
    val host = LocalOverlayHost.current ?: return
    // Remembered so the entry keeps its identity. DisposableEffect(entry) then adds it once and
    // removes it when the dialog leaves composition.
    val entry = remember { OverlayEntry() }
    // Runs after every successful recomposition, so the host always reads the latest title,
    // callbacks and content without the entry being registered again.
    SideEffect {
        // Each field is mutable state, so a write here recomposes its readers in overlayDialogs
        // only when the value differs.
        entry.onDismiss = onDismiss
        entry.dismissOnOutsideClick = dismissOnOutsideClick
        entry.modifier = modifier
        entry.title = title
        entry.content = content
    }
    DisposableEffect(entry) {
        host.entries.add(entry)
        onDispose { host.entries.remove(entry) }
    }
}

/** [FocusRequester.requestFocus] for the Java coroutine bodies, which can't call it. */
fun requestFocus(requester: FocusRequester) = requester.requestFocus()

/**
 * Static card frame with the look of an unfocused animatedButton: 14 dp corners, a dark 3 dp
 * border, a 4 dp shadow and a CardBg fill. Padding is applied inside the border and the content is
 * centred. It takes neither focus nor clicks.
 */
@Composable
@JvmName("cardContainer")
fun cardContainer(modifier: Modifier = Modifier, padding: Dp, content: @Composable () -> Unit) {
    val shape = RoundedCornerShape(14.dp)
    Box(
        modifier = modifier
            .drawBehind {
                // Fixed offset shadow behind the card
                val offset = 4.dp.toPx()
                // Fixed 4dp offset, the same as the lift of an unfocused animatedButton.
                drawRoundRect(
                    color = PriravexColors.Dark,
                    topLeft = Offset(offset, offset),
                    size = size,
                    cornerRadius = CornerRadius(14.dp.toPx())
                )
            }
            .clip(shape)
            .background(PriravexColors.CardBg, shape)
            .border(3.dp, PriravexColors.Dark, shape)
            .padding(padding),
        contentAlignment = Alignment.Center
    ) {
        content()
    }
}

/** The colour sets of [actionButton], in the order of its colour table. */
enum class ButtonKind { Primary, Secondary, Danger, DangerSolid, Busy }

/** The last focused button of a screen, recorded by [animatedButton]. */
class FocusMemory {
    /**
     * Null until a button gains focus while this memory is provided through LocalFocusMemory.
     */
    var lastFocused: FocusRequester? = null
}

/** The dialogs registered by [overlayDialog], drawn by [overlayDialogs]. */
class OverlayHost {
    /**
     * A snapshot state list, so overlayDialogs recomposes when dialogs register or leave.
     */
    val entries = mutableStateListOf<OverlayEntry>()
}

/**
 * Mutable holder for one dialog's current values; overlayDialog writes them after each composition
 * and overlayDialogs reads them. The defaults (empty title, no-op callbacks, empty content) hold
 * only until the first SideEffect runs.
 */
class OverlayEntry {
    var onDismiss: () -> Unit by mutableStateOf({})
    var dismissOnOutsideClick by mutableStateOf(false)
    var modifier: Modifier by mutableStateOf(Modifier)
    var title by mutableStateOf("")
    var content: @Composable () -> Unit by mutableStateOf({})
}

/** A full-width [actionButton] with a font size and padding of its own. */
@Composable
fun largeButton(label: String,
              onClick: () -> Unit,
              modifier: Modifier = Modifier,
              kind: ButtonKind = ButtonKind.Secondary,
              focusRequester: FocusRequester? = null,
              fontSizeSp: Int = 22,
              verticalPadding: Dp = 12.dp,
              icon: ImageVector? = null) {
    // Arguments are passed positionally in actionButton's order. The eighth is iconSize, fixed
    // here at 24 dp instead of the 16 dp default, and enabled keeps its default of true.
    actionButton(label, onClick, modifier, kind, icon, focusRequester, fontSizeSp, 24.dp, verticalPadding = verticalPadding)
}

@Composable
fun ButtonText(text: String,
               onClick: () -> Unit,
               modifier: Modifier = Modifier,
               focusRequester: FocusRequester? = null,
               kind: ButtonKind = ButtonKind.Secondary,
               fontSize: Int = 22,
               verticalPadding: Float = 12f) {
    // Passes no icon; the Float padding becomes dp, so 12f gives 12.dp.
    actionButton(text, onClick, modifier, kind, null, focusRequester, fontSize, verticalPadding = verticalPadding.dp)
}

@Composable
fun OnboardingButton(text: String,
                     onClick: () -> Unit,
                     modifier: Modifier,
                     kind: ButtonKind,
                     icon: ImageVector?,
                     focusRequester: FocusRequester?,
                     verticalPadding: Dp) {
    // The font size of 22 and the 22 dp icon are fixed; the caller chooses the padding, kind, icon
    // and focus requester.
    actionButton(text, onClick, modifier, kind, icon, focusRequester, 22, 22.dp, verticalPadding = verticalPadding)
}

/** A button holding a column, such as the selected server's summary. */
@Composable
fun summaryButton(onClick: () -> Unit, modifier: Modifier, summary: @Composable ColumnScope.() -> Unit) {
    // Uses the default colours and no focus requester; the summary ignores the focus flag that
    // animatedButton passes.
    animatedButton(onClick = onClick, modifier = modifier) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 22.dp, vertical = 16.dp), content = summary)
    }
}

/** A focusable card whose column content follows the focus. */
@Composable
fun FocusCard(onClick: () -> Unit,
              modifier: Modifier = Modifier,
              focusRequester: FocusRequester? = null,
              enabled: Boolean = true,
              content: @Composable ColumnScope.(Boolean) -> Unit) {
    // Passes enabled on, so a disabled card is drawn at 75% alpha and ignores clicks.
    animatedButton(onClick = onClick, modifier = modifier, focusRequester = focusRequester, enabled = enabled) { focused ->
        Column(Modifier.fillMaxWidth()) { content(focused) }
    }
}

@Composable
fun OnboardingCard(modifier: Modifier, padding: Dp, content: @Composable () -> Unit) {
    // The same as cardContainer, with every argument passed through.
    cardContainer(modifier, padding, content)
}

/** The two looks of [ConfirmButton]. */
enum class ButtonVariant { Primary, Secondary }

/** A plain button of the update card: [actionButton] with a shape, size and padding of its own. */
@Composable
fun ConfirmButton(text: String,
                  onClick: () -> Unit,
                  modifier: Modifier = Modifier,
                  variant: ButtonVariant = ButtonVariant.Secondary,
                  shape: Shape = RoundedCornerShape(14.dp),
                  fontSize: Int = 22,
                  padding: Dp = 12.dp) {
    // Both variants turn yellow on focus because focusedBackground keeps its default, so Primary
    // is yellow whether focused or not.
    animatedButton(
        onClick = onClick,
        modifier = modifier.clip(shape),
        unfocusedBackground = if (variant == ButtonVariant.Primary) PriravexColors.Yellow else PriravexColors.Cream,
    ) {
        // The text carries its own 20 dp side padding and the given vertical padding, since
        // animatedButton adds none.
        Text(text, Modifier.padding(horizontal = 20.dp, vertical = padding), color = PriravexColors.Dark, fontSize = fontSize.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

/** The update card's panel: a focusable card with an accent stripe when [emphasized]. */
@Composable
fun PromptPanel(onClick: () -> Unit,
                modifier: Modifier,
                accentColor: Color,
                emphasized: Boolean,
                content: @Composable ColumnScope.() -> Unit) {
    // CardBg when unfocused; the default yellow when focused.
    animatedButton(onClick = onClick, modifier = modifier, unfocusedBackground = PriravexColors.CardBg) {
        // The stripe is drawn behind the content and before the padding, so it spans the column's
        // full height at its left edge. It is 6 dp wide and appears only when emphasized.
        Column(
            Modifier.fillMaxWidth()
                .drawBehind { if (emphasized) drawRect(accentColor, size = Size(6.dp.toPx(), size.height)) }
                .padding(horizontal = 22.dp, vertical = 16.dp),
            content = content,
        )
    }
}
