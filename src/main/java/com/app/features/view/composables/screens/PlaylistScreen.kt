/*
 * Shows one playlist and uses the navigation argument only as a seed; after setup, the rows, name
 * and repeat count come from PlaylistViewModel's LiveData mirrored into local state. One snapshot
 * list is the ordered source for the LazyColumn, the drag callback, the save step and the player's
 * queue. The header actions and both dialogs call the activity-scoped view model. Each row comes
 * from PlaylistScreenReorderableItem, with PlaylistRowClick and PlaylistRowRemove as its tap and
 * remove handlers. The connection check and the remove handler both refresh isOffline before
 * acting.
 */
package com.app.features.view.composables.screens

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.R
import com.app.core.extension.clickableNoRipple
import com.app.core.extension.findActivity
import com.app.core.extension.makeToast
import com.app.core.extension.observeLiveDataAsState
import com.app.core.extension.topPadding
import com.app.features.model.PlaylistSessionItem
import com.app.features.model.PlaylistSessionItemList
import com.app.features.util.AppPreferences
import com.app.features.util.PaymentManager
import com.app.features.util.TopBarManager
import com.app.features.view.composables.components.BackgroundImage
import com.app.features.view.composables.destinations.PlayerDestination
import com.app.features.view.composables.destinations.PlaylistAddMultipleDestination
import com.app.features.view.composables.dialogs.DeletePlaylistDialog
import com.app.features.view.composables.dialogs.RenamePlaylistDialog
import com.app.features.view.composables.navigation.MainNavGraph
import com.app.features.viewModel.AppStateViewModel
import com.app.features.viewModel.PlayerViewModel
import com.app.features.viewModel.PlaylistViewModel
import com.dokar.sheets.rememberBottomSheetState
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState
import unnamed.LocalDim
import unnamed.PlaylistBottomSheet

/**
 * One playlist: its sessions in order. A tap plays the playlist from that session; in the reorder
 * mode the rows are dragged into a new order and can be removed. The sheet renames or deletes it.
 */
@MainNavGraph
@Composable
fun PlaylistScreen(
    playlist: PlaylistSessionItemList,
    navigator: DestinationsNavigator
) {
    val context = LocalContext.current
    val activity = context.findActivity() as ViewModelStoreOwner
    val playlistViewModel: PlaylistViewModel = viewModel(activity)
    val playerViewModel: PlayerViewModel = viewModel(activity)
    val appStateViewModel: AppStateViewModel = viewModel(activity)
    val coroutineScope = rememberCoroutineScope()
    // The sheet is composed only while this state reports it as visible, and the menu shows it by
    // expanding it.
    val sheetState = rememberBottomSheetState()

    // The rows in playing order; drags reorder this list directly, and each LiveData emission
    // replaces it.
    val playlistCollectionState = remember { mutableStateListOf<PlaylistSessionItem>() }
    // Seeded from the argument, then overwritten whenever playlistInfo emits a value.
    val playlistName = remember { mutableStateOf(playlist.playlistItem.name) }
    // Shows 1 until the view model's repeatCounter emits a value.
    val repeatCounter = remember { mutableIntStateOf(1) }
    val isReordering = remember { mutableStateOf(false) }
    // Starts as false and is only ever set from the network handler's current state.
    val isOffline = remember { mutableStateOf(false) }
    val showRenameDialog = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    // Kept while PlaylistAddMultiple is on top: the playlist is set once per opening of the screen.
    val isPlaylistSet = rememberSaveable { mutableStateOf(false) }

    TopBarManager.SetupTopBar(
        title = playlistName.value,
        navigationIconResId = R.drawable.ic_back,
        onNavigationIconClick = { navigator.popBackStack() }
    )

    // The opened playlist becomes the view model's current one, which rename, delete, removing a
    // session and PlaylistAddMultiple work on. Its sessions then follow the database, so added,
    // removed and reordered sessions show up.
    LaunchedEffect(Unit) {
        // Without the guard, returning from PlaylistAddMultiple would call setPlaylist with the
        // navigation argument again.
        if (!isPlaylistSet.value) {
            playlistViewModel.setPlaylist(playlist)
            playlistViewModel.getPlaylistById(playlist.playlistItem.id)
            isPlaylistSet.value = true
        }
        // Outside the guard, so connectivity is checked again on every entry.
        isOffline.value = !appStateViewModel.networkHandler.isConnected
    }

    playlistViewModel.playlist.observeLiveDataAsState { items ->
        playlistCollectionState.clear()
        // sortedBy is stable, so rows with equal order numbers keep the order the LiveData gave
        // them.
        playlistCollectionState.addAll(items.orEmpty().sortedBy { it.orderInPlaylist })
    }
    playlistViewModel.playlistInfo.observeLiveDataAsState { info -> info?.let { playlistName.value = it.name } }
    playlistViewModel.repeatCounter.observeLiveDataAsState { count -> count?.let { repeatCounter.intValue = it } }

    val lazyListState = rememberLazyListState()
    // Moves rows in the local list only; nothing is stored until Save. Moving from 2 to 0 turns
    // [A, B, C] into [C, A, B].
    val reorderableLazyListState = rememberReorderableLazyListState(lazyListState) { from, to ->
        playlistCollectionState.add(to.index, playlistCollectionState.removeAt(from.index))
    }

    // Editing and the sheet change the playlist on the server, so both need a connection.
    val isConnected = {
        isOffline.value = !appStateViewModel.networkHandler.isConnected
        if (isOffline.value) context.makeToast(context.getString(R.string.no_internet_connection))
        !isOffline.value
    }

    if (sheetState.visible) {
        // Each action starts the collapse in a coroutine and raises its dialog flag at once,
        // without waiting for the sheet to close.
        PlaylistBottomSheet(
            onDelete = {
                coroutineScope.launch { sheetState.collapse() }
                showDeleteDialog.value = true
            },
            onRename = {
                coroutineScope.launch { sheetState.collapse() }
                showRenameDialog.value = true
            },
            onCancel = { coroutineScope.launch { sheetState.collapse() } },
            sheetState = sheetState
        )
    }

    if (showRenameDialog.value) {
        // The new name goes to renamePlaylist; the title changes only when playlistInfo emits.
        RenamePlaylistDialog(
            setShowDialog = { showRenameDialog.value = it },
            onConfirm = { playlistViewModel.renamePlaylist(it) },
            titleText = stringResource(R.string.rename_playlist),
            currentName = playlistName.value
        )
    }

    if (showDeleteDialog.value) {
        // The delete call is made first and the screen pops right after, without waiting for it to
        // finish.
        DeletePlaylistDialog(
            setShowDialog = { showDeleteDialog.value = it },
            onDelete = {
                playlistViewModel.deletePlaylist()
                showDeleteDialog.value = false
                navigator.popBackStack()
            }
        )
    }

    BackgroundImage(image = R.drawable.sessions_background)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .topPadding()
            .padding(horizontal = LocalDim.current.dimens_16),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(16.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = playlistName.value,
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontSize = LocalDim.current.font_size_20
            )

            // The repeat count the playlist is played with, raised by each tap.
            Column(
                modifier = Modifier.clickableNoRipple { playlistViewModel.incRepeatCounter() },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The current repeat count followed by x, such as 3x.
                Text(
                    text = "${repeatCounter.intValue}x",
                    color = Color.White,
                    fontSize = LocalDim.current.font_size_14
                )
                Image(
                    painter = painterResource(id = R.drawable.ic_repeat),
                    contentDescription = null,
                    modifier = Modifier.width(18.dp)
                )
            }

            Spacer(modifier = Modifier.width(16.dp))

            // Leaving the reorder mode saves the order: each row's position becomes its order
            // number, in the database and on the server.
            Text(
                text = stringResource(if (isReordering.value) R.string.save else R.string.edit),
                modifier = Modifier.clickableNoRipple {
                    // isConnected also shows the toast; while offline a tap neither enters nor
                    // leaves the reorder mode, so unsaved drags stay on screen.
                    if (!isConnected()) return@clickableNoRipple
                    if (isReordering.value) {
                        // Falls back to the argument's playlist item while playlistInfo holds no
                        // value.
                        val playlistItem = playlistViewModel.playlistInfo.value ?: playlist.playlistItem
                        // Order numbers are 1-based and written into the listed items themselves:
                        // [C, A, B] gives C 1, A 2 and B 3.
                        playlistCollectionState.forEachIndexed { index, item ->
                            item.orderInPlaylist = index + 1
                            playlistViewModel.updateSessionInDB(item)
                        }
                        playlistViewModel.updateListOrderOnServer(playlistCollectionState.toList(), playlistItem)
                        // Makes the saved order the view model's current playlist.
                        playlistViewModel.setPlaylist(PlaylistSessionItemList(playlistItem, playlistCollectionState.toList()))
                    }
                    // Toggled after the save, so Save stores the order and Edit only enters the
                    // mode.
                    isReordering.value = !isReordering.value
                },
                color = Color.White,
                fontSize = LocalDim.current.font_size_16
            )

            Spacer(modifier = Modifier.width(16.dp))

            // Opens PlaylistAddMultiple, which appends to the playlist this screen set on the view
            // model.
            Image(
                painter = painterResource(id = R.drawable.ic_add),
                contentDescription = stringResource(id = R.string.icon_add),
                modifier = Modifier
                    .size(20.dp)
                    .clickableNoRipple { navigator.navigate(PlaylistAddMultipleDestination) }
            )

            Spacer(modifier = Modifier.width(16.dp))

            Text(
                text = stringResource(R.string.vertical_ellipsis),
                modifier = Modifier.clickableNoRipple {
                    // The sheet opens only while online; offline, the tap shows the toast and
                    // nothing more.
                    if (isConnected()) coroutineScope.launch { sheetState.expand() }
                },
                color = Color.White,
                fontSize = LocalDim.current.font_size_20
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        Box(modifier = Modifier.weight(1f)) {
            LazyColumn(
                state = lazyListState,
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Keyed by item.id; the same key goes to ReorderableItem so a dragged row is
                // tracked, and the ids must be unique within the list or LazyColumn throws.
                items(playlistCollectionState, key = { it.id }) { item ->
                    ReorderableItem(reorderableLazyListState, key = item.id) { isDragging ->
                        PlaylistScreenReorderableItem(
                            item, isReordering, coroutineScope, playlistCollectionState, navigator,
                            repeatCounter, playerViewModel, appStateViewModel, context,
                            playlistViewModel, isOffline
                        )(this, isDragging)
                    }
                }
            }
        }
    }
}

/**
 * A row tap outside the reorder mode plays the playlist from that row's session. A locked session
 * opens the payment sheet and plays nothing, as playSession does.
 */
internal class PlaylistRowClick(
    private val isReordering: MutableState<Boolean>,
    private val item: PlaylistSessionItem,
    private val coroutineScope: CoroutineScope,
    private val playlistCollectionState: SnapshotStateList<PlaylistSessionItem>,
    private val navigator: DestinationsNavigator,
    private val repeatCounter: MutableIntState,
    private val playerViewModel: PlayerViewModel
) : () -> Unit {
    override fun invoke() {
        // Taps are ignored in the reorder mode, so a drag gesture never starts playback.
        if (isReordering.value) return

        // Only an explicit true counts as free; a null free flag is treated as locked.
        if (item.sessionItem.free != true && !AppPreferences.isUserSubscribed()) {
            coroutineScope.launch { PaymentManager.openPaymentSheet() }
            return
        }

        // The whole list in its current order becomes the queue. indexOf gives the start position,
        // and onlyIfResumed drops the navigation unless this entry is resumed, so a second quick
        // tap does not open the player twice.
        playerViewModel.setPlaylistToPlay(playlistCollectionState.map { it.sessionItem })
        navigator.navigate(
            PlayerDestination(repeatCounter.intValue, playlistCollectionState.indexOf(item)),
            onlyIfResumed = true
        )
    }
}

/**
 * The row's remove action in the reorder mode, after the row's confirmation: takes the session out
 * of the playlist on the server and in the database. It needs a connection.
 */
internal class PlaylistRowRemove(
    private val appStateViewModel: AppStateViewModel,
    private val context: Context,
    private val isReordering: MutableState<Boolean>,
    private val playlistViewModel: PlaylistViewModel,
    private val item: PlaylistSessionItem,
    private val isOffline: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Removal is taken only in the reorder mode.
        if (!isReordering.value) return

        // Refreshes the shared offline flag with the network handler's current state.
        isOffline.value = !appStateViewModel.networkHandler.isConnected
        if (isOffline.value) {
            context.makeToast(context.getString(R.string.no_internet_connection))
            return
        }

        // Only the view model is called here; the row disappears once the playlist LiveData emits
        // without it.
        playlistViewModel.deleteSessionFromPlaylist(item)
    }
}
