package com.app.features.viewModel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** What the Player controls show: title, favourite star, times and the seek bar. */
class PlayerControlsState {
    var title by mutableStateOf<String?>(null)
    var isFavorite by mutableStateOf(false)
    var currentTime by mutableStateOf("0:00")
    var totalTime by mutableStateOf("0:00")
    var seekbarValue by mutableStateOf(0f)
    var isSliding by mutableStateOf(false)
    var sliderRange by mutableStateOf(0f..1f)
}
