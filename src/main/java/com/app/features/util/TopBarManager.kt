package com.app.features.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import com.app.ui.theme.primaryBright
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.app.features.view.composables.components.TopBar as TopBarView

/**
 * The app's one top bar: each screen describes it with [SetupTopBar], and components.TopBar draws
 * it from the state kept here and calls the click handlers kept here.
 */
object TopBarManager {

    var isHidden by mutableStateOf(false)
    var hasShadow by mutableStateOf(true)
    var color by mutableStateOf(primaryBright)
    var title by mutableStateOf("")
    val leftIcon: MutableState<Int?> = mutableStateOf(null)
    /** Tint for the left icon; null draws the icon as it is. */
    val leftIconTint: MutableState<Color?> = mutableStateOf(null)
    val rightIcon: MutableState<Int?> = mutableStateOf(null)
    val rightSideText: MutableState<String?> = mutableStateOf(null)
    /** The info icon shows while this holds a value. */
    val shouldShowInfo: MutableState<String?> = mutableStateOf(null)

    /** While false, taps on the bar's icons do nothing. */
    var enabled by mutableStateOf(true)

    private var leftIconClick: () -> Unit = {}
    private var rightIconClick: () -> Unit = {}
    private var infoClick: () -> Unit = {}

    fun onLeftIconClick() {
        if (enabled) leftIconClick()
    }

    fun onRightIconClick() {
        if (enabled) rightIconClick()
    }

    fun onInfoClick() {
        if (enabled) infoClick()
    }

    fun setOnInfoClick(onClick: () -> Unit) {
        infoClick = onClick
    }

    /**
     * Describes the bar for the calling screen. The values (and the handlers, which always call
     * the caller's latest lambdas) are applied when the screen enters composition and whenever a
     * value changes, not on every recomposition.
     */
    @Composable
    fun SetupTopBar(
        title: String = "",
        navigationIconResId: Int? = null,
        onNavigationIconClick: () -> Unit = {},
        actionIconResId: Int? = null,
        onActionIconClick: () -> Unit = {},
        rightSideText: String? = null,
        shouldShowInfo: String? = null,
        onInfoClick: () -> Unit = {},
        tintColorIcon: Color? = null,
        backgroundColor: Color = primaryBright,
        showShadow: Boolean = true,
        showTopBar: Boolean = true,
        isStatusBarVisible: Boolean = true,
    ) {
        val systemUiController = rememberSystemUiController()
        val currentNavigationIconClick by rememberUpdatedState(onNavigationIconClick)
        val currentActionIconClick by rememberUpdatedState(onActionIconClick)
        val currentInfoClick by rememberUpdatedState(onInfoClick)
        LaunchedEffect(
            title, navigationIconResId, actionIconResId, rightSideText, shouldShowInfo,
            tintColorIcon, backgroundColor, showShadow, showTopBar, isStatusBarVisible
        ) {
            this@TopBarManager.title = title
            leftIcon.value = navigationIconResId
            leftIconTint.value = tintColorIcon
            rightIcon.value = actionIconResId
            this@TopBarManager.rightSideText.value = rightSideText
            this@TopBarManager.shouldShowInfo.value = shouldShowInfo
            color = backgroundColor
            hasShadow = showShadow
            isHidden = !showTopBar
            leftIconClick = { currentNavigationIconClick() }
            rightIconClick = { currentActionIconClick() }
            infoClick = { currentInfoClick() }
            systemUiController.isStatusBarVisible = isStatusBarVisible
        }
    }

    @Composable
    fun TopBar() {
        TopBarView()
    }
}
