/*
 * Renders one row of a lazy list for picking sessions to add to a playlist. The class holds the
 * full session list and the shared selection, order-number and view-model state. The list calls
 * invoke with a row index. It looks up that session and hands PlaylistAddItem a select action
 * built from the same shared state, plus whether the session is already selected.
 */
package com.app.features.view.composables.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.app.features.model.PlaylistSessionItem
import com.app.features.model.SessionItem
import com.app.features.view.composables.items.PlaylistAddItem
import com.app.features.viewModel.PlaylistViewModel

// Lazy list row: one session, marked as selected when it is already in the selection.
class PlaylistAddMultipleItemContent(
    private val items: List<SessionItem>,
    private val selectedSessions: MutableState<List<PlaylistSessionItem>>,
    private val lastOrderNumber: MutableState<Long>,
    private val playlistViewModel: PlaylistViewModel
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, otherwise the lookup throws IndexOutOfBoundsException.
        val item = items[index]
        // The selected flag compares the session against each selected entry's sessionItem by
        // equality. Reading selectedSessions.value during composition makes this row recompose
        // whenever the selection changes.
        PlaylistAddItem(Modifier.fillMaxWidth(), item,
            PlaylistAddMultipleSelectAction(selectedSessions, item, lastOrderNumber, playlistViewModel),
            selectedSessions.value.map { it.sessionItem }.contains(item))
    }
}
