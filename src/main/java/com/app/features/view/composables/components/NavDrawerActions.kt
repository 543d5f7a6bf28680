package com.app.features.view.composables.components

import androidx.compose.runtime.MutableState
import com.app.features.util.NavDrawerManager
import com.app.features.util.PaymentManager
import kotlinx.coroutines.delay

/** Taps on the upsell button within this time after one are ignored. */
private const val BOOK_BUTTON_DEBOUNCE_MS = 1000L

/** The drawer's "Delete Account" entry: asks for confirmation first. */
fun navDrawerItemClick(showDeleteAlertDialog: MutableState<Boolean>) {
    showDeleteAlertDialog.value = true
}

/**
 * The drawer's upsell button: closes the drawer and opens the paywall, then accepts taps again
 * once the debounce time has passed.
 */
suspend fun bookButtonCoroutine(restart: MutableState<Boolean>) {
    NavDrawerManager.closeNavDrawer()
    PaymentManager.openPaymentSheet()
    delay(BOOK_BUTTON_DEBOUNCE_MS)
    restart.value = true
}
