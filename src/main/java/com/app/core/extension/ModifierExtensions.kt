package com.app.core.extension

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Screen height (dp) the start screens' vertical sizes were laid out for. */
private const val DESIGN_SCREEN_HEIGHT_DP = 812f

/** Taps within this window after a handled tap are dropped. */
private const val SINGLE_CLICK_INTERVAL_MS = 600L

/** Height of the app's top bar, drawn below the status bar (components/TopBar.kt). */
private val TOP_BAR_HEIGHT = 44.dp

/** A click without ripple. */
fun Modifier.clickableNoRipple(onClick: () -> Unit): Modifier = composed {
    clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = null,
        onClick = onClick
    )
}

/** A click without ripple that also takes a long press. */
@OptIn(ExperimentalFoundationApi::class)
fun Modifier.combinedClickableNoRipple(onLongClick: () -> Unit, onClick: () -> Unit): Modifier = composed {
    combinedClickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = null,
        onLongClick = onLongClick,
        onClick = onClick
    )
}

/** A click that fires once: repeat taps within a short window are dropped. */
fun Modifier.clickableSingle(enabled: Boolean = true, onClick: () -> Unit): Modifier = composed {
    val lastClickTime = remember { mutableLongStateOf(0L) }
    clickable(
        enabled = enabled,
        interactionSource = remember { MutableInteractionSource() },
        indication = null
    ) {
        val now = System.currentTimeMillis()
        if (now - lastClickTime.longValue >= SINGLE_CLICK_INTERVAL_MS) {
            lastClickTime.longValue = now
            onClick()
        }
    }
}

/** A height in proportion to the screen height, relative to the design height. */
fun Modifier.scaledHeight(height: Dp): Modifier = composed {
    val screenHeight = LocalConfiguration.current.screenHeightDp
    height(height * (screenHeight / DESIGN_SCREEN_HEIGHT_DP))
}

/** Starts the content below the status bar and the app's top bar. */
fun Modifier.topPadding(): Modifier = composed {
    statusBarsPadding().padding(top = TOP_BAR_HEIGHT)
}
