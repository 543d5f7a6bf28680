package com.app.features.view.composables.screens

import com.app.features.util.PaymentManager

/**
 * The locked book's button: the book comes with a subscription, so it opens the payment sheet. It
 * never unlocks the reader by itself.
 */
suspend fun lockClickAction() {
    PaymentManager.openPaymentSheet()
}
