/*
 * Lets the user put one session item into one of their playlists, take it out of a playlist that
 * already holds it, or create a new empty playlist. The playlists come from an activity-scoped
 * view model, and the screen copies them into a local snapshot list that the list composable
 * draws. A one-time effect subscribes to the view model's playlist and failure streams and then
 * requests a fetch. Each add, remove or create goes through the view model, and removes and
 * creates are followed by another getPlaylists call to refresh that list. Boolean states switch
 * the two dialogs on and off, and the add confirmation also needs a selected playlist.
 */
package com.app.features.view.composables.screens

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel

import com.app.R
import com.app.core.extension.findActivity
import com.app.core.extension.observe
import com.app.core.extension.onBackPressed
import com.app.core.extension.topPadding
import com.app.features.model.PlaylistSessionItemList
import com.app.features.model.SessionItem
import com.app.features.model.SessionItemListJson
import com.app.features.util.TopBarManager
import com.app.features.view.composables.components.BackgroundImage
import com.app.features.view.composables.components.PlaylistListColumn
import com.app.features.view.composables.dialogs.RenamePlaylistDialog
import com.app.features.view.composables.navigation.MainNavGraph
import com.app.features.viewModel.YourPlaylistsViewModel
import com.app.ui.theme.velvet
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

import unnamed.LocalDim

/**
 * Navigation destination that receives the session item to file and a navigator for leaving the
 * screen.
 */
@MainNavGraph
@Composable
fun PlaylistAdd(
    selectedSessionItem: SessionItem,
    navigator: DestinationsNavigator
) {
    // Scoped to the activity found from the context rather than to this destination, so the same
    // view model instance is shared with any screen that requests it the same way.
    val viewModel: YourPlaylistsViewModel =
        viewModel(viewModelStoreOwner = LocalContext.current.findActivity() as ViewModelStoreOwner)

    // Local mirror of the view model's playlists, read by PlaylistListColumn and replaced
    // wholesale on every emission.
    val playlists = remember { SnapshotStateList<PlaylistSessionItemList>() }

    // Remembered without a key, so it keeps the first selectedSessionItem even if the composable
    // is later called with a different one.
    val selectedSessionItemState = remember { mutableStateOf(selectedSessionItem) }
    // Set only when a playlist without the session is tapped, and read by the add confirmation
    // dialog.
    val selectedPlaylist = remember { mutableStateOf<PlaylistSessionItemList?>(null) }

    val showCreatePlaylistDialog = remember { mutableStateOf(false) }
    val showAddToPlaylistDialog = remember { mutableStateOf(false) }

    val lifecycleOwner = LocalLifecycleOwner.current
    val context = LocalContext.current
    val onBackPressedDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher

    // Always enabled, so the system back gesture pops the back stack directly, while the top bar
    // icon goes through the onBackPressed extension.
    BackHandler(true) { navigator.popBackStack() }

    TopBarManager.SetupTopBar(
        title = context.getString(R.string.add_to_playlist),
        navigationIconResId = R.drawable.ic_back,
        onNavigationIconClick = { navigator.onBackPressed(onBackPressedDispatcher) },
    )

    // Keyed on Unit, so the block runs once when the screen enters composition, not on
    // recomposition. It subscribes first and then requests the fetch.
    LaunchedEffect(key1 = Unit) {
        lifecycleOwner.observe(viewModel._playlists) { items ->
            playlists.clear()
            // The list was just cleared, so inserting at index 0 gives the same order as
            // appending, and the old entries are replaced instead of accumulating.
            playlists.addAll(0, items)
        }

        lifecycleOwner.observe(viewModel.failure) {
            // Each failure the view model emits is shown as an error toast.
            ToastService.showError(context, it)
        }
        viewModel.getPlaylists()
    }

    if (showCreatePlaylistDialog.value) {
        // Starts with an empty name. On confirm it creates a playlist with the entered name and
        // refetches so the new playlist shows up.
        RenamePlaylistDialog(
            setShowDialog = { showCreatePlaylistDialog.value = it },
            onConfirm = {
                viewModel.addEmptyPlaylist(it)
                viewModel.getPlaylists()
            },
            titleText = context.getString(R.string.new_playlist),
            "",
        )
    }

    // Both checks are needed because the dialog body reads selectedPlaylist, and the null check
    // keeps it from showing without a target.
    if (showAddToPlaylistDialog.value && selectedPlaylist.value != null) {
        // Confirming hides the dialog and navigates back right after the addToPlaylist call
        // returns. The success toast is handed to the view model as showNotification. If the
        // playlist name is null, the prompt falls back to the word "playlist".
        AlertDialog(
            containerColor = Color.White,
            onDismissRequest = { showAddToPlaylistDialog.value = false },
            confirmButton = {
                Button(
                    onClick = {
                        selectedPlaylist.value?.let { playlist ->
                            viewModel.addToPlaylist(
                                object : SessionItemListJson {
                                    // The getters read the captured playlist and the current
                                    // session state each time they are accessed.
                                    override val playlistId: Long
                                        get() = playlist.playlistId
                                    // A null session id is sent as 0, for example null becomes 0L.
                                    override val sessionItemId: Long
                                        get() = (selectedSessionItemState.value.id ?: 0).toLong()
                                },
                                showNotification = {
                                    ToastService.showInfo(
                                        context,
                                        context.getString(R.string.session_added_to_playlist)
                                    )
                                }
                            )
                        }
                        showAddToPlaylistDialog.value = false
                        navigator.onBackPressed(onBackPressedDispatcher)
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.White
                    )
                ) {
                    Text(
                        text = stringResource(R.string.ok),
                        fontSize = LocalDim.current.font_size_12,
                    )
                }
            },
            dismissButton = {
                Button(
                    onClick = { showAddToPlaylistDialog.value = false },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.White
                    )
                ) {
                    Text(
                        text = stringResource(R.string.cancel),
                        fontSize = LocalDim.current.font_size_12,
                    )
                }
            },
            text = {
                Text(
                    text = stringResource(
                        R.string.add_to_playlist_confirmation,
                        selectedPlaylist.value?.playlistItem?.name ?: "playlist"
                    ),
                    fontSize = LocalDim.current.font_size_15,
                )
            },
        )
    }

    BackgroundImage(image = R.drawable.sessions_background)

    // The list column and the create button column are stacked in this Box, and the button column
    // is drawn on top at the bottom edge.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier
            .fillMaxSize()
            .topPadding()
            .padding(horizontal = LocalDim.current.dimens_16)
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.fillMaxSize()
        ) {
            Spacer(modifier = Modifier.height(20.dp))
            // Tapping a playlist toggles membership: remove when the session is already in it,
            // otherwise open the add confirmation.
            PlaylistListColumn(
                playlists = playlists,
                isClickable = false,
                sessionItem = selectedSessionItemState.value,
                onPlaylistClick = {
                    // A playlist that already holds the session gets it removed; otherwise ask before adding.
                    if (it.sessionItems.any { item -> item.sessionItem == selectedSessionItemState.value }) {
                        // Matches by equality of sessionItem and removes only the first matching
                        // entry, even if the playlist holds the session more than once.
                        it.sessionItems
                            .firstOrNull { item -> item.sessionItem == selectedSessionItemState.value }
                            ?.let { item ->
                                viewModel.removeFromPlaylist(item)
                                // Refetch so the tapped playlist no longer shows the removed
                                // session.
                                viewModel.getPlaylists()
                            }
                    } else {
                        // Remember which playlist was tapped before the dialog is shown, because
                        // the dialog condition checks it.
                        selectedPlaylist.value = it
                        showAddToPlaylistDialog.value = true
                    }
                },
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f)
            )
            // Leaves room below the list so its last rows are not covered by the overlaid create
            // button column.
            Spacer(modifier = Modifier.height(108.dp))

        }

        // Aligned to BottomCenter of the Box, so it overlays the list area instead of following
        // it.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
        ) {
            // Only opens the create dialog. The playlist itself is created when that dialog is
            // confirmed.
            Button(
                onClick = { showCreatePlaylistDialog.value = true },
                shape = RoundedCornerShape(LocalDim.current.dimens_16),
                colors = ButtonDefaults.buttonColors(
                    containerColor = velvet
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(LocalDim.current.dimens_56)
            ) {
                Text(
                    text = stringResource(R.string.create_new_playlist),
                    color = Color.White,
                    fontSize = LocalDim.current.font_size_15,
                )
            }

            // Keeps the button off the bottom edge of the screen.
            Spacer(modifier = Modifier.height(48.dp))
        }
    }
}
