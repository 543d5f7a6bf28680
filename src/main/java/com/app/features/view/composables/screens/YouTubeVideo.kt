/*
 * Shows a YouTube video screen. It keeps one YouTubePlayerView and one FrameLayout across
 * recompositions and hands both to an activity-scoped YouTubeVideoViewModel once, on first
 * composition. It then shows one of the two, depending on the view model's isFullscreen flag. A
 * back press first leaves fullscreen and otherwise returns to VideoExplanationDestination. The
 * player is released when the lifecycle reaches ON_DESTROY.
 */
package com.app.features.view.composables.screens

import android.widget.FrameLayout
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.R
import com.app.core.extension.findActivity
import com.app.core.extension.onBackPressed
import com.app.core.extension.topPadding
import com.app.features.model.YoutubeItem
import com.app.features.util.TopBarManager
import com.app.features.view.composables.components.OnLifecycleEvent
import com.app.features.view.composables.destinations.VideoExplanationDestination
import com.app.features.view.composables.navigation.MainNavGraph
import com.app.features.viewModel.AppStateViewModel
import com.app.features.viewModel.YouTubeVideoViewModel
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

@MainNavGraph
@Composable
fun YoutubeView(
    navigator: DestinationsNavigator,
    item: YoutubeItem,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Nullable when no dispatcher owner is present; it is passed as-is to the top bar's back
    // action.
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    // View models are scoped to the hosting activity so they are shared across screens
    val appState: AppStateViewModel = viewModel(
        viewModelStoreOwner = LocalContext.current.findActivity() as ViewModelStoreOwner
    )
    val youtubeViewModel: YouTubeVideoViewModel = viewModel(
        viewModelStoreOwner = LocalContext.current.findActivity() as ViewModelStoreOwner
    )
    // remember keeps these exact instances across recompositions, so the AndroidView factories
    // below reuse them and the view model always works on the same views.
    val view = remember { YouTubePlayerView(context) }
    val fullscreenContainer = remember { FrameLayout(context) }

    BackHandler {
        // The flag is read when the press happens, so the first back press in fullscreen only
        // exits fullscreen and the next one navigates.
        if (youtubeViewModel.isFullscreen) {
          youtubeViewModel.onFullscreenToggle()
        } else {
            // With inclusive set to false, VideoExplanationDestination stays on the stack and
            // becomes the visible screen.
            navigator.popBackStack(VideoExplanationDestination, false)
        }
    }

    TopBarManager.SetupTopBar(
        title = item.videoName ?: context.getString(R.string.video_explanation),
        navigationIconResId = R.drawable.ic_back,
        onNavigationIconClick = { navigator.onBackPressed(backDispatcher) },
    )

    OnLifecycleEvent { _, event ->
        when (event) {
            // Every other lifecycle event is ignored, so the player lives until the owner is
            // destroyed.
            Lifecycle.Event.ON_DESTROY -> {
                view.release()
            }
            else -> {}
        }
    }


    // A Unit key means this runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        youtubeViewModel.initYoutubePlayer(
            youtubePlayerView = view,
            fullscreenContainer = fullscreenContainer,
            item = item,
            context = context,
            lifeCycleOwner = lifecycleOwner,
            hideTopBar = appState.hideTopBar
        )
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .topPadding()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        // Outside fullscreen, the player is centered at its own height. In fullscreen, the
        // container fills the black Box instead.
        if (youtubeViewModel.isFullscreen.not()) {
            Box(modifier = Modifier.align(Alignment.Center)) {
                AndroidView(
                    factory = { view },
                    modifier = Modifier.wrapContentHeight()
                )
            }
        } else {
            AndroidView(
                factory = { fullscreenContainer },
                modifier = Modifier.fillMaxSize()
            )
        }


    }
}
