package com.app.features.util

import android.util.Log

/**
 * Records the app's analytics events. There is no analytics service to send to, so each event is
 * written to the Android log under the tag "Analytics".
 */
object AnalyticsManager {

    private const val TAG = "Analytics"

    fun trackOpenPage(pageName: String) {
        Log.i(TAG, "open_page: $pageName")
    }

    fun trackEvent(name: String, value: String) {
        Log.i(TAG, "event: $name = $value")
    }

    fun trackCustomEvent(eventName: String, key: String, value: String) {
        Log.i(TAG, "custom_event: $eventName {$key = $value}")
    }
}
