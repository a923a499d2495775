/*
 * Brings the selected server into view and gives it focus, or focuses a fallback requester when
 * the list is empty.
 */
package app.vpn.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import app.config.Server

internal suspend fun scrollToSelected(
    listState: LazyListState,
    servers: MutableState<List<Server>>,
    emptyFocus: FocusRequester,
    selectedLink: MutableState<String>,
    focusRequesters: List<FocusRequester>,
) {
    if (servers.value.isEmpty()) {
        // A requester that is not yet attached throws; runCatching ignores that.
        runCatching { emptyFocus.requestFocus() }
    } else {
        // Falls back to index 0 when no share link matches the selected value.
        val selected = servers.value.indexOfFirst { it.shareLink == selectedLink.value }.takeIf { it >= 0 } ?: 0
        listState.scrollToItem(selected)
        // If the third server's shareLink matches, selected is 2. An index past the end of
        // focusRequesters throws inside runCatching, so the row is scrolled to but not focused.
        runCatching { focusRequesters[selected].requestFocus() }
    }
}
