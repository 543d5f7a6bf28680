/*
 * Reports connectivity by asking ConnectivityManager on every read of isConnected, so the answer
 * is never cached.
 */
package com.app.core.platform

import android.content.Context
import android.net.ConnectivityManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Tells whether the device has a usable network connection.
 */
@Singleton
class NetworkHandler @Inject constructor(@ApplicationContext private val context: Context) {
    val isConnected: Boolean
        get() {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // When no network is active, activeNetworkInfo is null and the check yields false.
            @Suppress("DEPRECATION")
            return connectivityManager.activeNetworkInfo?.isConnected == true
        }
}
