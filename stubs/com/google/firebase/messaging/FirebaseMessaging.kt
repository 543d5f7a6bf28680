// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging; it needs Play services,
// which can't run here): hands out this installation's push token, made once at random and kept for the process.
package com.google.firebase.messaging

import android.util.Base64
import com.google.android.gms.tasks.Task
import java.security.SecureRandom

class FirebaseMessaging private constructor() {
    private val deviceToken: String by lazy {
        val bytes = ByteArray(48).also { SecureRandom().nextBytes(it) }
        Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }

    /** The device's registration token. */
    val token: Task<String>
        get() = Task(deviceToken)

    companion object {
        private val shared by lazy { FirebaseMessaging() }

        @JvmStatic
        fun getInstance(): FirebaseMessaging = shared
    }
}
