/*
 * Fades a translucent black layer over the screen whenever the shared app-state view model asks
 * for it, and sends taps on that layer back to the same view model.
 */
package com.app.features.view.composables.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.core.extension.clickableNoRipple
import com.app.core.extension.findActivity
import com.app.features.viewModel.AppStateViewModel

/**
 * Darkens the content area while AppStateViewModel.showDarkOverlay is set, like the top bar and
 * navigation bar overlays; a tap on it clears the overlay.
 */
@Composable
fun DarkOverlay() {
    // The view model is scoped to the hosting activity, not the nearest navigation entry, so every
    // screen and the bar overlays share one instance; the cast fails if the found activity is not
    // a ViewModelStoreOwner.
    val appStateViewModel: AppStateViewModel =
        viewModel(LocalContext.current.findActivity() as ViewModelStoreOwner)
    AnimatedVisibility(
        visible = appStateViewModel.showDarkOverlay,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // The box fills the screen and is clickable, so while it is visible it also keeps taps
        // from reaching the content beneath.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.55f))
                .clickableNoRipple { appStateViewModel.onNavigationBarClick() }
        )
    }
}
