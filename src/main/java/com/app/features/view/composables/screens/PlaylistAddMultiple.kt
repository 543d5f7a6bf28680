/*
 * Loads every session through PlaylistViewModel.getAllSessions, mirrors the allSessionsList
 * LiveData into a snapshot list, and draws one row per session with
 * PlaylistAddMultipleItemContent. The selection is a list of PlaylistSessionItem built by
 * PlaylistAddMultipleSelectAction, which also advances lastOrderNumber. The Add button hands the
 * whole selection to addSessionsToPlaylist and pops back. The view model comes from the activity,
 * so it is the instance PlaylistScreen set its playlist on.
 */
package com.app.features.view.composables.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.R
import com.app.core.extension.findActivity
import com.app.core.extension.observeLiveDataAsState
import com.app.core.extension.topPadding
import com.app.features.model.PlaylistSessionItem
import com.app.features.model.SessionItem
import com.app.features.util.TopBarManager
import com.app.features.view.composables.components.BackgroundImage
import com.app.features.view.composables.navigation.MainNavGraph
import com.app.features.viewModel.PlaylistViewModel
import com.app.ui.theme.velvet
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import unnamed.LocalDim

/**
 * Picks sessions from the catalogue and appends them to the playlist open in PlaylistScreen (the
 * view model's current playlist), numbered on from its last order number.
 */
@MainNavGraph
@Composable
fun PlaylistAddMultiple(
    navigator: DestinationsNavigator
) {
    val context = LocalContext.current
    val activity = context.findActivity() as ViewModelStoreOwner
    val playlistViewModel: PlaylistViewModel = viewModel(activity)

    // A snapshot list, so refilling it recomposes the LazyColumn.
    val sessions = remember { mutableStateListOf<SessionItem>() }
    val selectedSessions = remember { mutableStateOf(listOf<PlaylistSessionItem>()) }
    // Read once when first composed. If the playlist's last order number is 5, the first two
    // sessions selected get 6 and 7.
    val lastOrderNumber = remember { mutableStateOf(playlistViewModel.getLastNumberInOrders().toLong()) }

    TopBarManager.SetupTopBar(
        title = context.getString(R.string.add_to_playlist),
        navigationIconResId = R.drawable.ic_back,
        onNavigationIconClick = { navigator.popBackStack() }
    )

    // Each emission replaces the list as a whole, and a null value leaves it empty.
    playlistViewModel.allSessionsList.observeLiveDataAsState { items ->
        sessions.clear()
        sessions.addAll(items.orEmpty())
    }

    LaunchedEffect(Unit) {
        // Keyed on Unit, so the catalogue is requested once each time the screen enters
        // composition.
        playlistViewModel.getAllSessions()
    }

    BackgroundImage(image = R.drawable.sessions_background)

    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier
            .fillMaxSize()
            .topPadding()
            .padding(horizontal = LocalDim.current.dimens_16)
    ) {
        // The bottom padding keeps the last rows clear of the button column.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(top = 20.dp, bottom = 128.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Rows are created by count with no keys, so they are identified by position; the
            // content builder is called with the item scope and that index.
            items(sessions.size) { index ->
                PlaylistAddMultipleItemContent(sessions, selectedSessions, lastOrderNumber, playlistViewModel)(this, index)
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
        ) {
            // Disabled while nothing is selected. The tap pops back right after calling
            // addSessionsToPlaylist, without waiting for it to finish.
            Button(
                onClick = {
                    playlistViewModel.addSessionsToPlaylist(selectedSessions.value)
                    navigator.popBackStack()
                },
                enabled = selectedSessions.value.isNotEmpty(),
                shape = RoundedCornerShape(LocalDim.current.dimens_16),
                colors = ButtonDefaults.buttonColors(containerColor = velvet),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(LocalDim.current.dimens_56)
            ) {
                Text(
                    text = stringResource(R.string.add),
                    color = Color.White,
                    fontSize = LocalDim.current.font_size_15,
                )
            }

            // Keeps the button 48dp above the bottom edge, inside the 128dp the list leaves clear.
            Spacer(modifier = Modifier.height(48.dp))
        }
    }
}

/**
 * A row tap: a selected session is taken out of the selection, any other is added with the next
 * order number of the current playlist.
 */
class PlaylistAddMultipleSelectAction(
    private val selectedSessions: MutableState<List<PlaylistSessionItem>>,
    private val item: SessionItem,
    private val lastOrderNumber: MutableState<Long>,
    private val playlistViewModel: PlaylistViewModel
) : () -> Unit {
    override fun invoke() {
        // A session counts as selected when a selected entry holds an equal sessionItem.
        val selected = selectedSessions.value.firstOrNull { it.sessionItem == item }
        selectedSessions.value = if (selected != null) {
            // Removing a session does not lower lastOrderNumber, so numbers are never reused:
            // select A (6) and B (7), deselect A, then select C, and C gets 8, leaving 6 unused.
            selectedSessions.value - selected
        } else {
            // Raised before the item is built, so the first selection gets the last order number
            // plus one.
            lastOrderNumber.value += 1
            // The playlist id is 0 while playlistInfo holds no value.
            selectedSessions.value + PlaylistSessionItem(
                item,
                lastOrderNumber.value.toInt(),
                playlistViewModel.playlistInfo.value?.id ?: 0
            )
        }
    }
}
