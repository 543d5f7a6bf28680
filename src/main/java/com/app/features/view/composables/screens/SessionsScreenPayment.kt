/*
 * Opens the payment sheet from the sessions screen with a completion callback that plays the
 * session currently held in the bottom sheet. The callback is built first and handed to
 * PaymentManager; when invoked, it launches playback in the caller's coroutine scope.
 */
package com.app.features.view.composables.screens

import com.app.features.util.PaymentManager
import com.app.features.viewModel.PlayerViewModel
import com.app.features.viewModel.SessionsViewModel
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun sessionsScreenPayment(
    coroutineScope: CoroutineScope,
    mainNavigator: DestinationsNavigator,
    sessionsViewModel: SessionsViewModel,
    playerViewModel: PlayerViewModel
) {
    // Building the callback plays nothing yet; it only captures the scope, navigator and view
    // models.
    val completed = sessionsScreenPaymentCompleted(coroutineScope, mainNavigator, sessionsViewModel, playerViewModel)

    PaymentManager.openPaymentSheet(completed)
}

/**
 * Run after a purchase made from the sessions screen: plays the session the user had picked, which
 * the subscription now unlocks.
 */
private fun sessionsScreenPaymentCompleted(
    coroutineScope: CoroutineScope,
    mainNavigator: DestinationsNavigator,
    sessionsViewModel: SessionsViewModel,
    playerViewModel: PlayerViewModel
): () -> Unit = {
    coroutineScope.launch {
        // The bottom-sheet item is read when the callback runs, not when the sheet opens, so a
        // later change to the selection is what gets played.
        playSession(sessionsViewModel.sessionState.bottomSheetSessionItem, mainNavigator, playerViewModel)
    }
}
