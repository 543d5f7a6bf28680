/*
 * Renders the playlists tab: it shares three activity-scoped view models, copies every playlist
 * emission from an observable stream into a local snapshot list, and draws a loading overlay, an
 * empty state, the playlist list, or a login prompt when no user is logged in. On entry, one
 * effect registers the observers and a second effect requests the playlists and seeds first-use
 * playlists, so the results arrive only through those observers. Creating a playlist goes through
 * a connectivity check and a name dialog. Playing a playlist goes through playPlaylist, which
 * checks free sessions against the subscription before handing the sessions to PlayerViewModel and
 * navigating to the player.
 */
package com.app.features.view.composables.screens

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.app.R
import com.app.core.extension.findActivity
import com.app.core.extension.makeLongToast
import com.app.core.extension.makeToast
import com.app.core.extension.observe
import com.app.core.extension.clickableNoRipple
import com.app.core.extension.topPadding
import com.app.features.model.PlaylistSessionItem
import com.app.features.model.PlaylistSessionItemList
import com.app.features.util.AnalyticsManager
import com.app.features.util.AppPreferences
import com.app.features.util.NavDrawerManager
import com.app.features.util.TopBarManager
import com.app.features.util.goToStartActivity
import com.app.features.view.composables.components.BackgroundImage
import com.app.features.view.composables.components.LoadingLayout
import com.app.features.view.composables.components.PlaylistListColumn
import com.app.features.view.composables.destinations.HomeDestination
import com.app.features.view.composables.destinations.PlayerDestination
import com.app.features.view.composables.destinations.PlaylistScreenDestination
import com.app.features.view.composables.dialogs.RenamePlaylistDialog
import com.app.features.view.composables.navigation.DashboardNavGraph
import com.app.features.viewModel.AppStateViewModel
import com.app.features.viewModel.PlayerViewModel
import com.app.features.viewModel.YourPlaylistsViewModel
import com.app.ui.theme.primaryBright
import com.app.ui.theme.velvet
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import unnamed.LocalDim

@Composable
@DashboardNavGraph
fun PlaylistsListScreen(
    navController: NavController
) {
    val context = LocalContext.current
    val activity = context.findActivity() as ViewModelStoreOwner
    // The view models are created against the activity's store, so every screen that uses the same
    // owner gets the same instances and shares their state.
    val yourPlaylistsViewModel: YourPlaylistsViewModel = viewModel(viewModelStoreOwner = activity)
    val appStateViewModel: AppStateViewModel = viewModel(viewModelStoreOwner = activity)
    val playerViewModel: PlayerViewModel = viewModel(viewModelStoreOwner = activity)

    // The main navigator is kept apart from navController: back handling uses navController, while
    // opening a playlist or the player uses this navigator.
    val mainNavController = LocalMainNavigator.current
    // A snapshot state list, so PlaylistListColumn recomposes when the observer replaces its
    // contents.
    val playlist = remember { mutableStateListOf<PlaylistSessionItemList>() }

    var isEmptyScreen by remember { mutableStateOf(false) }
    // Starts true so the loading overlay covers the list until the first playlist emission
    // arrives.
    var isLoading by remember { mutableStateOf(true) }
    var showAddPlaylistDialog by remember { mutableStateOf(false) }

    val lifecycleOwner = LocalLifecycleOwner.current

    // Recorded when the screen opens and again on each tap of the add icon, so it reflects the
    // most recent check.
    var isOffline by remember { mutableStateOf(false) }

    // Back closes an open drawer first; otherwise it navigates to the home route rather than
    // popping the back stack.
    BackHandler {
        if (NavDrawerManager.isOpen()) {
            NavDrawerManager.toggleDrawer()
        } else {
            navController.navigate(HomeDestination.route)
        }
    }

    TopBarManager.SetupTopBar(
        title = context.getString(R.string.playlists),
        navigationIconResId = R.drawable.ic_menu,
        onNavigationIconClick = { NavDrawerManager.toggleDrawer() }
    )

    // Keyed on Unit, so the observers are registered once while the screen stays in composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        lifecycleOwner.observe(yourPlaylistsViewModel._playlists) { items ->
            playlist.clear()
            // Clearing first makes the list mirror only the latest emission; a null emission
            // leaves it empty, which turns on the empty state.
            items?.let { playlist.addAll(it) }
            // Any emission ends loading, including an empty or null one.
            isLoading = false
            isEmptyScreen = playlist.isEmpty()
        }

        lifecycleOwner.observe(yourPlaylistsViewModel.failure) { failure ->
            failure?.let { context.makeToast(it.getFailureMessage(context)) }
        }
    }

    // Neither call returns data here: the playlists reach the screen through the _playlists
    // observer above.
    LaunchedEffect(Unit) {
        yourPlaylistsViewModel.getPlaylists()
        yourPlaylistsViewModel.insertFirstUsePlaylists(context)
        // Snapshot of connectivity on entry.
        isOffline = !appStateViewModel.networkHandler.isConnected
    }

    // The dialog stays up while the flag is true; the dialog clears it through setShowDialog.
    if (showAddPlaylistDialog) {
        RenamePlaylistDialog(
            setShowDialog = { showAddPlaylistDialog = it },
            onConfirm = {
                if (playlist.none { p-> p.playlistItem.name == it }) {
                    // Names are compared exactly against the loaded list, so "Morning" blocks
                    // "Morning" but not "morning". A unique name creates the playlist and then
                    // reloads, and the new list arrives through the observer.
                    yourPlaylistsViewModel.addEmptyPlaylist(it)
                    yourPlaylistsViewModel.getPlaylists()
                } else {
                    context.makeToast(context.getString(R.string.playlist_name_already_exists))
                }
            },
            titleText = context.getString(R.string.new_playlist),
            currentName = ""
        )
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(primaryBright)
            .topPadding(),
        contentAlignment = Alignment.TopStart
    ) {
        BackgroundImage()
        // Logged-out users get the login prompt, but the effects above still register observers
        // and request playlists.
        if (AppPreferences.isUserLogged) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(Modifier.height(16.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_icon_playlist),
                        contentDescription = stringResource(id = R.string.icon_playlist),
                        modifier = Modifier.size(20.dp)
                    )

                    Spacer(modifier = Modifier.width(8.dp))

                    Text(
                        text = stringResource(id = R.string.your_playlists),
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        color = Color.White,
                        fontSize = LocalDim.current.font_size_16
                    )

                    Spacer(modifier = Modifier.width(8.dp))

                    Image(
                        painter = painterResource(id = R.drawable.ic_add),
                        contentDescription = stringResource(id = R.string.icon_add),
                        modifier = Modifier
                            .size(20.dp)
                            .clickableNoRipple {
                                // Connectivity is checked again on every tap, because the value
                                // from screen entry may be stale; while offline, the dialog is
                                // never opened.
                                isOffline = !appStateViewModel.networkHandler.isConnected
                                if (isOffline) {
                                    context.makeToast(context.getString(R.string.no_internet_connection))
                                    return@clickableNoRipple
                                }
                                showAddPlaylistDialog = true
                            },
                        alpha = 0.5F,
                        contentScale = ContentScale.Inside
                    )
                }

                Spacer(Modifier.height(16.dp))

                // isEmptyScreen is set only by the observer, so before the first emission the list
                // branch shows an empty list under the loading overlay.
                if (isEmptyScreen) {
                    // Empty state
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.icon_empty_playlist),
                            contentDescription = stringResource(id = R.string.icon_empty_playlist),
                            modifier = Modifier
                                .fillMaxWidth(0.8f)
                                .aspectRatio(1f, true)
                        )

                        Spacer(Modifier.height(32.dp))

                        Text(
                            text = stringResource(id = R.string.no_playlists),
                            fontSize = 22.sp,
                            letterSpacing = (-0.7).sp,
                            lineHeight = 22.sp,
                            color = Color.White
                        )

                        Spacer(Modifier.height(8.dp))

                        Text(
                            text = stringResource(id = R.string.please_create_a_ne_playlist),
                            modifier = Modifier.alpha(0.5F),
                            color = Color.White,
                            fontSize = LocalDim.current.font_size_16,
                            letterSpacing = (-0.13).sp
                        )
                    }
                } else {
                    // Tapping a playlist opens its detail screen on the main navigator with the
                    // tapped item.
                    val playlistListener: (PlaylistSessionItemList) -> Unit = {
                        mainNavController.navigate(PlaylistScreenDestination(it), true)
                    }

                    // Playlist list
                    PlaylistListColumn(
                        playlists = playlist,
                        onPlaylistClick = playlistListener,
                        onPlayClick = { items ->
                            if (items.isEmpty()) {
                                // An empty playlist stops here, before any analytics event or
                                // player navigation.
                                context.makeToast(context.getString(R.string.PLAYLIST_EMPTY))
                                return@PlaylistListColumn
                            }

                            AnalyticsManager.trackEvent("Playlist_Played", items.size.toString())

                            playPlaylist(
                                fromIndex = 0,
                                playlist = items,
                                navigator = mainNavController,
                                context = context,
                                playerViewModel = playerViewModel
                            )
                        },
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }

            // Drawn after the Column inside the Box, so the overlay sits on top of the list or
            // empty state.
            if (isLoading) {
                LoadingLayout()
            }
        } else {
            Column(
                modifier = Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // weight(1f) gives the image and message all the height left over, which pushes
                // the login button to the bottom above the 27dp spacer.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.logged_out_playlist_image),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth(0.8f)
                            .aspectRatio(1.0F)
                    )

                    Spacer(modifier = Modifier.height(32.dp))

                    Text(
                        text = stringResource(id = R.string.login_to_unlock_playlist),
                        modifier = Modifier.fillMaxWidth(0.6F),
                        style = TextStyle.Default.copy(
                            color = Color.White,
                            fontSize = 18.sp,
                            letterSpacing = (-0.01).sp,
                            textAlign = TextAlign.Center,
                            lineHeight = 18.sp
                        )
                    )
                }

                Button(
                    onClick = {
                        goToStartActivity(context)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .height(56.dp),
                    shape = RoundedCornerShape(LocalDim.current.dimens_11),
                    colors = ButtonDefaults.buttonColors(containerColor = velvet)
                ) {
                    Text(text = stringResource(id = R.string.login))
                }

                Spacer(modifier = Modifier.height(27.dp))
            }
        }
    }
}

/**
 * Decides whether the current user may play the sessions; if so, it hands them to the player view
 * model and navigates to the player at fromIndex.
 */
private fun playPlaylist(
    fromIndex: Int = 0,
    playlist: List<PlaylistSessionItem>,
    navigator: DestinationsNavigator,
    context: Context,
    playerViewModel: PlayerViewModel
) {
    // Only free == true counts as free; false and null both count as not free. For example,
    // sessions flagged [false, null, true] count as having a free session.
    var hasFreeSession = false
    playlist.forEach {
        if (it.sessionItem.free == true) {
            hasFreeSession = true
        }
    }

    // Non-subscribers can only play playlists that contain at least one free session
    if (!hasFreeSession && !AppPreferences.isUserSubscribed()) {
        // A subscriber passes even when no session is free; a non-subscriber with no free session
        // gets only this long toast, and the player is not opened.
        context.makeLongToast(context.getString(R.string.there_are_no_free_sessions_in_this_playlist))
    } else {
        // The sessions are stored in the shared view model before navigating, so the player screen
        // can read them from the same activity-scoped instance.
        playerViewModel.setPlaylistToPlay(playlist.map { it.sessionItem })
        // A negative start index is clamped to 0; the only caller passes 0.
        navigator.navigate(PlayerDestination(1, if (fromIndex < 0) 0 else fromIndex))
    }
}
