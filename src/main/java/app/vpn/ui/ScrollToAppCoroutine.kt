package app.vpn.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import app.config.Server

internal suspend fun scrollToApp(
    listState: LazyListState,
    apps: MutableState<List<Server>>,
    emptyFocus: FocusRequester,
    selectedPackage: MutableState<String>,
    focusRequesters: List<FocusRequester>,
) {
    if (apps.value.isEmpty()) {
        // A requester that is not yet attached throws; runCatching ignores that.
        runCatching { emptyFocus.requestFocus() }
    } else {
        // Falls back to index 0 when no share link matches the selected value.
        val selected = apps.value.indexOfFirst { it.shareLink == selectedPackage.value }.takeIf { it >= 0 } ?: 0
        listState.scrollToItem(selected)
        runCatching { focusRequesters[selected].requestFocus() }
    }
}
