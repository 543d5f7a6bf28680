package com.app.features.viewModel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The sessions screen's loading, error and in-app prompt flags, as Compose state.
 */
class LoadingAndDialogState {
    var showLoading by mutableStateOf(true)
    var showError by mutableStateOf(false)
    val showApptentiveSupportPopup: MutableState<Boolean> = mutableStateOf(false)
    val showApptentiveReminderPopup: MutableState<Boolean> = mutableStateOf(false)
}
