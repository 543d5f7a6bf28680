/*
 * Lists explanation videos and opens a chosen one in YoutubeView. On entering composition it asks
 * the activity-scoped YouTubeVideoViewModel for the videos of the app's server name, and it draws
 * each entry of youtubeVideos as a tappable row. Failures from the view model show once as a
 * toast.
 */
package com.app.features.view.composables.screens

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.R
import com.app.core.exception.Failure
import com.app.core.extension.findActivity
import com.app.core.extension.makeToast
import com.app.core.extension.observeLiveDataAsState
import com.app.core.extension.onBackPressed
import com.app.core.extension.topPadding
import com.app.features.util.TopBarManager
import com.app.features.view.composables.components.BackgroundImage
import com.app.features.view.composables.destinations.YoutubeViewDestination
import com.app.features.view.composables.navigation.MainNavGraph
import com.app.features.viewModel.YouTubeVideoViewModel
import com.app.ui.theme.primaryBright
import com.app.ui.theme.white40
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import unnamed.LocalDim

/**
 * The explanation videos the server lists for this app. A row opens the video in YoutubeView.
 */
@MainNavGraph
@Composable
fun VideoExplanation(navigator: DestinationsNavigator) {
    val context = LocalContext.current
    // May be null when there is no dispatcher owner; it is passed as-is to the navigator's
    // onBackPressed extension.
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    val youtubeViewModel: YouTubeVideoViewModel = viewModel(context.findActivity() as ViewModelStoreOwner)
    val videos by youtubeViewModel.youtubeVideos.collectAsState()

    TopBarManager.SetupTopBar(
        title = context.getString(R.string.video_explanation),
        navigationIconResId = R.drawable.ic_back,
        onNavigationIconClick = { navigator.onBackPressed(backDispatcher) }
    )

    LaunchedEffect(Unit) {
        // Runs on each entry into composition. The server-side app name comes from a string
        // resource, not from the displayed app name.
        youtubeViewModel.getYoutubeVideos(context.getString(R.string.app_name_server))
    }

    // The view model belongs to the activity, so a shown failure is reset and not shown again on
    // the next visit.
    youtubeViewModel.failure.observeLiveDataAsState { failure ->
        if (failure != null && failure != Failure.None) {
            context.makeToast(failure.getFailureMessage(context))
            youtubeViewModel.failure.value = Failure.None
        }
    }

    Box(Modifier.fillMaxSize().background(primaryBright).topPadding()) {
        BackgroundImage()
        LazyColumn(Modifier.fillMaxSize()) {
            // One row per video, each followed by its own divider, so the last row is underlined
            // as well. A null videoName shows as an empty row.
            items(videos) { item ->
                Text(
                    text = item.videoName.orEmpty(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { navigator.navigate(YoutubeViewDestination(item)) }
                        .padding(LocalDim.current.dimens_16),
                    color = Color.White,
                    fontSize = LocalDim.current.font_size_18
                )
                HorizontalDivider(color = white40)
            }
        }
    }
}
