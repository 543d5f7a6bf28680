package com.app.features.util

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The app-wide loading dialog's state; components.LoadingDialog() draws it while [isShowing].
 */
object LoadingDialog {
    var isShowing by mutableStateOf(false)
        private set

    fun show() {
        isShowing = true
    }

    fun hide() {
        isShowing = false
    }
}
