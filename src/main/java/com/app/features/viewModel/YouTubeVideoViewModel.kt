/*
 * Loads the video list for an app name and drives one embedded YouTube player. initYoutubePlayer
 * links a player view to a lifecycle owner, a full-screen listener and a ready callback. Those
 * callbacks store the player and the library's exit function, which onFullscreenToggle then uses.
 * isFullscreen and the caller's hideTopBar are set together, so the screen recomposes when the
 * player enters or leaves full screen.
 */
package com.app.features.viewModel

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.LifecycleOwner
import com.app.core.platform.BaseViewModel
import com.app.features.model.GetYouTubeVideosBody
import com.app.features.model.YouTubeVideosResponse
import com.app.features.model.YoutubeItem
import com.app.features.useCase.GetYoutubeVideosUseCase
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The explanation videos list (from the server) and the YouTube player of YoutubeView, including
 * its full-screen state.
 */
@HiltViewModel
class YouTubeVideoViewModel @Inject constructor(
    private val getYoutubeVideosUseCase: GetYoutubeVideosUseCase
) : BaseViewModel() {

    /**
     * Public and mutable; handleYoutubeVideos replaces the whole list with each response.
     */
    val youtubeVideos = MutableStateFlow<List<YoutubeItem>>(emptyList())

    var isFullscreen by mutableStateOf(false)
        private set

    /**
     * Null until the player reports ready, so onFullscreenToggle does nothing before then unless
     * full screen is already active.
     */
    private var youTubePlayer: YouTubePlayer? = null
    /**
     * Set only while in full screen, from the function the library passes to onEnterFullscreen.
     */
    private var exitFullscreen: (() -> Unit)? = null

    fun getYoutubeVideos(appName: String) =
        getYoutubeVideosUseCase(GetYouTubeVideosBody(appName)) {
            it.fold(::handleFailure, ::handleYoutubeVideos)
        }

    private fun handleYoutubeVideos(response: YouTubeVideosResponse) {
        youtubeVideos.value = response.videos
    }

    fun onFullscreenToggle() {
        // In full screen the stored exit function runs; otherwise the player toggles. invoke
        // returns Unit, never null, so the elvis branch runs only when exitFullscreen is null.
        exitFullscreen?.invoke() ?: youTubePlayer?.toggleFullscreen()
    }

    /**
     * The view model outlives the screen, so the full-screen state is reset on each call. In full
     * screen the player's view moves into fullscreenContainer and the top bar is hidden.
     */
    fun initYoutubePlayer(
        youtubePlayerView: YouTubePlayerView,
        fullscreenContainer: FrameLayout,
        item: YoutubeItem,
        context: Context,
        lifeCycleOwner: LifecycleOwner,
        hideTopBar: MutableState<Boolean>
    ) {
        isFullscreen = false
        hideTopBar.value = false
        exitFullscreen = null
        youTubePlayer = null
        // Automatic initialisation has to be off for the manual initialize call below, which
        // passes these options.
        youtubePlayerView.enableAutomaticInitialization = false
        // The view is added as a lifecycle observer so it follows the owner's lifecycle events.
        lifeCycleOwner.lifecycle.addObserver(youtubePlayerView)
        youtubePlayerView.addFullscreenListener(object : FullscreenListener {
            override fun onEnterFullscreen(fullscreenView: View, exitFullscreen: () -> Unit) {
                this@YouTubeVideoViewModel.exitFullscreen = exitFullscreen
                isFullscreen = true
                hideTopBar.value = true
                // Cleared first so the container holds only the current full-screen view.
                fullscreenContainer.removeAllViews()
                fullscreenContainer.addView(fullscreenView)
            }

            override fun onExitFullscreen() {
                exitFullscreen = null
                isFullscreen = false
                hideTopBar.value = false
                // Only this container is emptied here; where the player view goes next is left to
                // the library.
                fullscreenContainer.removeAllViews()
            }
        })
        // Both controls and full screen are set to 1 so the player shows its controls and
        // full-screen button.
        val options = IFramePlayerOptions.Builder()
            .controls(1)
            .fullscreen(1)
            .build()
        youtubePlayerView.initialize(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                this@YouTubeVideoViewModel.youTubePlayer = youTubePlayer
                // Runs when the player reports ready, which may be after initYoutubePlayer has
                // returned; the video starts at 0 seconds.
                youTubePlayer.loadVideo(item.videoId, 0f)
            }
        }, options)
    }
}
