package com.app.features.util.aws

import com.google.firebase.messaging.FirebaseMessaging

/**
 * Gets the device's FCM token and hands it to every registered observer (PushManager).
 */
class FCMTokenHelper {

    interface TokenUpdateObserver {
        fun onTokenUpdated(token: String)
    }

    private val observers = mutableListOf<TokenUpdateObserver>()

    fun addTokenUpdateObserver(observer: TokenUpdateObserver) {
        observers.add(observer)
    }

    fun updateFCMToken() {
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            observers.forEach { it.onTokenUpdated(token) }
        }
    }
}
