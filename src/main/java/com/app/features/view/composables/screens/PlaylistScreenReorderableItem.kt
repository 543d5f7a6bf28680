/*
 * Builds one row of a drag-to-reorder playlist. The class captures the row's item and the state
 * shared with the rest of the screen. The reorderable list calls invoke with its item scope and
 * whether this row is being dragged. PlaylistItem then gets a modifier carrying an animated shadow
 * and a drag handle, a click handler and a remove handler. isReordering is shared by the handle,
 * both handlers and the item itself, so one flag switches the whole row between normal and reorder
 * behaviour.
 */
package com.app.features.view.composables.screens

import android.content.Context

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp

import com.app.features.model.PlaylistSessionItem
import com.app.features.view.composables.items.PlaylistItem
import com.app.features.viewModel.AppStateViewModel
import com.app.features.viewModel.PlayerViewModel
import com.app.features.viewModel.PlaylistViewModel
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

import kotlinx.coroutines.CoroutineScope

import sh.calvin.reorderable.ReorderableItemScope

// Reorderable playlist row; it is raised with a shadow while being dragged.
internal class PlaylistScreenReorderableItem(
        private val item: PlaylistSessionItem,
        private val isReordering: MutableState<Boolean>,
        private val coroutineScope: CoroutineScope,
        private val playlistCollectionState: SnapshotStateList<PlaylistSessionItem>,
        private val navigator: DestinationsNavigator,
        private val repeatCounter: MutableIntState,
        private val playerViewModel: PlayerViewModel,
        private val appStateViewModel: AppStateViewModel,
        private val context: Context, private val playlistViewModel: PlaylistViewModel,
        private val isOffline: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        scope: ReorderableItemScope, isDragging: Boolean
    ) {
        // The elevation targets 4.dp while dragging and 0.dp otherwise. animateDpAsState moves
        // between the two over several frames instead of jumping, and the delegate reads the
        // current value on each recomposition.
        val elevation by animateDpAsState(if (isDragging) 4.dp else 0.dp)
        // with(scope) is needed because draggableHandle is only available inside
        // ReorderableItemScope.
        PlaylistItem(item, with(scope) {
            // isReordering.value is passed as the handle's enabled flag, so a drag can only start
            // in reorder mode. The drag start and stop callbacks do nothing. The shadow comes
            // before the handle in the chain.
            Modifier.shadow(elevation)
                .draggableHandle(isReordering.value, onDragStarted = {}, onDragStopped = {})
        },
            PlaylistRowClick(isReordering, item, coroutineScope, playlistCollectionState, navigator, repeatCounter, playerViewModel),
            PlaylistRowRemove(appStateViewModel, context, isReordering, playlistViewModel, item, isOffline), isReordering)
    }
}
