/*
 * Sets up preferences and the AWS mobile client when the app is created. It then counts started
 * activities through lifecycle callbacks, so any code can ask whether the app is in the
 * background.
 */
package com.app

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.app.features.util.AppPreferences
import com.app.features.util.aws.AWSMobileClient

import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class HarmonyApplication : Hilt_HarmonyApplication() {

    companion object {
        // Activities between onStart and onStop; none means the app is in the background.
        private var startedActivities = 0

        fun isAppInBackground(): Boolean = startedActivities == 0
    }

    override fun onCreate() {
        super.onCreate()
        AppPreferences.init(this)
        AWSMobileClient.initializeMobileClient(this)
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                startedActivities++
            }

            override fun onActivityStopped(activity: Activity) {
                // Android starts the next activity before it stops the previous one. A switch from
                // one activity to another therefore goes 1, 2, 1, and the count never passes
                // through 0 while the app stays in the foreground.
                startedActivities--
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
