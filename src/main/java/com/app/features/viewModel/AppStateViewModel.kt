package com.app.features.viewModel

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Brush
import androidx.lifecycle.ViewModel
import com.app.core.platform.NetworkHandler
import com.app.ui.theme.purpleGradient
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * UI state shared by the screens of one activity (it is always taken with the activity as owner):
 * the overlays, the bottom strip, the pager pages the user left the tabs at, and the login prompt.
 */
@HiltViewModel
class AppStateViewModel @Inject constructor(
    val networkHandler: NetworkHandler,
) : ViewModel() {

    /** The gradient drawn under the system navigation bar. */
    var navigationBarColor: Brush by mutableStateOf(purpleGradient)

    /** Darkens the top bar, the content and the navigation bar strip; a tap on any of them clears it. */
    var showDarkOverlay: Boolean by mutableStateOf(false)

    /** Set once the sessions are loaded. */
    var navigationEnabled: Boolean by mutableStateOf(false)

    /** The category page the sessions screen was left at. */
    var sessionsPagerPage: Int by mutableIntStateOf(0)
        private set

    /** The profile tab shown (ProfileTab and the profile pager). */
    val profilePage: MutableIntState = mutableIntStateOf(0)

    /** Asks a guest to log in (favorites need an account). */
    val showLoginDialog: MutableState<Boolean> = mutableStateOf(false)

    /** Set while a video plays full screen, so the top bar is hidden. */
    val hideTopBar: MutableState<Boolean> = mutableStateOf(false)

    fun updateSessionsPagerPage(page: Int) {
        sessionsPagerPage = page
    }

    /** A tap on the darkened navigation bar closes the overlay. */
    fun onNavigationBarClick() {
        showDarkOverlay = false
    }
}
