// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase Crashlytics SDK; it can't start here):
// keeps the user id and custom keys and writes logs and recorded exceptions, with them, to the Android log.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    private val customKeys = LinkedHashMap<String, String>()
    private var userId: String? = null

    fun log(message: String) {
        Log.i(TAG, message)
    }

    fun recordException(throwable: Throwable) {
        Log.e(TAG, "non-fatal exception, user=$userId, keys=${synchronized(customKeys) { customKeys.toMap() }}", throwable)
    }

    fun setCustomKey(key: String, value: String) {
        synchronized(customKeys) { customKeys[key] = value }
    }

    fun setCustomKeys(keysAndValues: CustomKeysAndValues) {
        synchronized(customKeys) { customKeys.putAll(keysAndValues.keysAndValues) }
    }

    fun setUserId(identifier: String) {
        userId = identifier
    }

    companion object {
        private const val TAG = "FirebaseCrashlytics"
        private val shared by lazy { FirebaseCrashlytics() }

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = shared
    }
}
