/*
 * Draws the app's top bar from shared state in TopBarManager, NavDrawerManager and the
 * activity-scoped AppStateViewModel, so any screen can change it by updating that state. Nothing
 * is drawn when either hide flag is set. Otherwise a column stacks a status-bar-high strip over a
 * 44dp strip, both in TopBarManager.color. The 44dp strip layers a left icon, a centred title, a
 * right side that shows either text or icons, and a drawer scrim on top. A translucent black
 * overlay of the same total height is emitted after the bar and fades in and out with
 * showDarkOverlay.
 */
package com.app.features.view.composables.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.core.extension.clickableNoRipple
import com.app.core.extension.clickableSingle
import com.app.core.extension.findActivity
import com.app.features.util.NavDrawerManager
import com.app.features.util.TopBarManager
import com.app.features.viewModel.AppStateViewModel
import unnamed.LocalDim

@Composable
fun TopBar() {
    val density = LocalDensity.current
    // Converts the top status-bar inset from pixels to dp so it can size the first strip, e.g.
    // 72px at density 3 gives 24dp.
    val statusBarHeight = with(density) { WindowInsets.statusBars.getTop(this).toDp() }
    val context = LocalContext.current
    // Scoping the view model to the activity rather than the nearest owner gives the bar the same
    // AppStateViewModel instance as other screens in that activity. The cast throws if the found
    // activity is not a ViewModelStoreOwner.
    val activity = context.findActivity() as ViewModelStoreOwner
    val appViewModel: AppStateViewModel = viewModel(viewModelStoreOwner = activity)

    // Returning here also skips the dark overlay below, so hiding the bar hides that overlay too.
    if (TopBarManager.isHidden || appViewModel.hideTopBar.value) return
    
    // The 8dp shadow is drawn only while TopBarManager.hasShadow is set; 0dp leaves the bar flat.
    Box(
        modifier = Modifier
            .shadow(if (TopBarManager.hasShadow) 8.dp else 0.dp)
    ) {
        Column() {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(statusBarHeight)
                    .background(color = TopBarManager.color)
                    .pointerInput(Unit) {
                        // Consume taps so they do not reach content behind the bar
                        detectTapGestures { }
                    }
            )
            Box(
                modifier = Modifier
                    .height(44.dp)
                    .fillMaxWidth()
                    .background(color = TopBarManager.color)
                    .pointerInput(Unit) {
                        // Same as the status-bar strip: empty taps on the bar are swallowed
                        // instead of reaching content underneath.
                        detectTapGestures { }
                    }
            ) {
                // A resource id of 0 and a null id both mean no left icon: the 0 check skips the
                // block and let skips null. Crossfade keyed on the id fades between icons when it
                // changes. The tint applies only when leftIconTint is non-null.
                if (TopBarManager.leftIcon.value != 0) {
                    TopBarManager.leftIcon.value?.let { iconRes ->
                        Crossfade(
                            targetState = iconRes,
                            modifier = Modifier.align(Alignment.CenterStart),
                            label = "leftIcon"
                        ) { icon ->
                            Image(painter = painterResource(id = icon), contentDescription = null, modifier = Modifier.clickableNoRipple { TopBarManager.onLeftIconClick() }, colorFilter = TopBarManager.leftIconTint.value?.let { ColorFilter.tint(it) })
                        }
                    }
                }
                // Each new title fades in while the previous one fades out, rather than switching
                // at once.
                AnimatedContent(
                    targetState = TopBarManager.title,
                    modifier = Modifier.align(Alignment.Center),
                    transitionSpec = { fadeIn() togetherWith fadeOut() },
                    label = "title"
                ) { Text(text = it, color = Color.White) }
                // A non-null rightSideText replaces the whole icon row. Both branches send clicks
                // to onRightIconClick, so that handler serves text and icon alike.
                when(TopBarManager.rightSideText.value) {
                    null -> {
                        Row(
                            modifier = Modifier
                                .fillMaxHeight()
                                .align(Alignment.CenterEnd),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            AnimatedVisibility(
                                visible = TopBarManager.rightIcon.value != null,
                                enter = fadeIn(),
                                exit = fadeOut()
                            ) {
                                TopBarManager.rightIcon.value?.let {
                                    Image(painter = painterResource(id = it), contentDescription = null, modifier = Modifier.clickableNoRipple { TopBarManager.onRightIconClick() })
                                }
                            }
                            // The 16dp gap stays even when both neighbouring icons are hidden, so
                            // the row keeps that width at its end.
                            Spacer(modifier = Modifier.width(LocalDim.current.dimens_16))
                            // The info icon shows whenever shouldShowInfo holds any non-null
                            // value. It slides in from one full width to the right while expanding
                            // from the end over 400ms, and reverses the same way on exit.
                            AnimatedVisibility(
                                visible = TopBarManager.shouldShowInfo.value != null,
                                enter = slideInHorizontally(initialOffsetX = { it }) + expandHorizontally(
                                    animationSpec = tween(
                                        durationMillis = 400,
                                    ),
                                    expandFrom = Alignment.End
                                ),
                                exit = slideOutHorizontally(targetOffsetX = { it }) + shrinkHorizontally(
                                    animationSpec = tween(
                                        durationMillis = 400,
                                    ),
                                    shrinkTowards = Alignment.End
                                )
                            ) {
                                Icon(
                                    imageVector = Icons.Outlined.Info,
                                    contentDescription = null,
                                    modifier = Modifier.clickableNoRipple { TopBarManager.onInfoClick() },
                                    tint = Color.White
                                )
                            }
                        }
                    }
                    else -> {
                        // This branch runs only for a non-null value. The empty-string fallback is
                        // there only to satisfy the nullable type of the second read.
                        Text(
                            text = TopBarManager.rightSideText.value ?: "",
                            style = TextStyle(
                                color = Color.White,
                                fontSize = LocalDim.current.font_size_16,
                                textAlign = TextAlign.Center
                            ),
                            modifier = Modifier
                                .align(Alignment.CenterEnd)
                                .padding(end = LocalDim.current.dimens_8)
                                .clickableNoRipple { TopBarManager.onRightIconClick() }
                        )
                    }
                }
                // Scrim over the bar while the navigation drawer is open
                if(NavDrawerManager.isOpen()) {
                    // Because it is declared last in the strip, this full-size box sits above the
                    // icons and title while the drawer is open. It takes their clicks and closes
                    // the drawer instead.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .clickableSingle { NavDrawerManager.closeNavDrawer() }
                    )
                }
            }
        }
    }
    // The overlay height is the status-bar inset plus the 44dp strip, e.g. 24dp + 44dp = 68dp,
    // matching the bar. Tapping it clears showDarkOverlay, which fades it out again.
    AnimatedVisibility(
        visible = appViewModel.showDarkOverlay,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // Black at 0.55 alpha dims whatever lies beneath while leaving it partly visible.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp + statusBarHeight)
                .background(color = Color.Black.copy(alpha = 0.55f))
                .clickableNoRipple { appViewModel.showDarkOverlay = false }
        )
    }
}
