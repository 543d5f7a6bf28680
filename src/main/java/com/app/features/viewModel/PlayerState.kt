/*
 * Gathers the Player screen's changeable fields into one holder. Each constructor argument only
 * seeds the snapshot-state property of the same name, so later writes to the property trigger
 * recomposition and the argument is never read again. context, videoBackground, listOfBackgrounds
 * and navigator are plain vals and cannot be reassigned. PlayerViewModel's service connection sets
 * playerService when the service binds and clears it to null when it disconnects.
 */
package com.app.features.viewModel

import android.content.Context
import android.graphics.Bitmap
import android.widget.VideoView
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.app.features.service.player.PlaySessionService
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/**
 * State of the Player screen. It is held once in a remembered state and never replaced, so every
 * field the screen or the player listener changes is snapshot state.
 */
class PlayerState(
    val context: Context,
    playerService: PlaySessionService?,
    showFreezeUsedDialog: Boolean,
    showFreezeIncreasedDialog: Boolean,
    showInfoBottomSheet: Boolean,
    val videoBackground: VideoView,
    indexOfCurrentBackground: Int,
    val listOfBackgrounds: List<Int>,
    isBackgroundVisible: Boolean,
    isUiVisible: Boolean,
    val navigator: DestinationsNavigator,
    albumCover: String,
    playButtonImage: Int,
    backgroundBitmap: Bitmap?
) {
    var playerService by mutableStateOf(playerService)
    var showFreezeUsedDialog by mutableStateOf(showFreezeUsedDialog)
    var showFreezeIncreasedDialog by mutableStateOf(showFreezeIncreasedDialog)
    var showInfoBottomSheet by mutableStateOf(showInfoBottomSheet)
    var indexOfCurrentBackground by mutableStateOf(indexOfCurrentBackground)
    var isBackgroundVisible by mutableStateOf(isBackgroundVisible)
    var isUiVisible by mutableStateOf(isUiVisible)
    var albumCover by mutableStateOf(albumCover)
    var playButtonImage by mutableStateOf(playButtonImage)
    var backgroundBitmap by mutableStateOf(backgroundBitmap)

    /**
     * Unlike the fields above, it has no constructor argument, so it always starts false.
     */
    val showLoginDialog: MutableState<Boolean> = mutableStateOf(false)
}
