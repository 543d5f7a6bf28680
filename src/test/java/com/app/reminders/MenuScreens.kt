package com.app.reminders

import android.app.Activity
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import com.app.features.util.NavDrawerManager
import com.app.features.util.NavDrawerManager.DrawerNavDirections
import com.app.features.view.activity.MainActivity
import com.app.waitForText
import org.robolectric.Shadows.shadowOf

private val launched = mutableListOf<ActivityScenario<*>>()

/** Launches [activity]; [closeLaunched] (a test's @After) closes it, also after a failure. */
fun <A : Activity> launch(activity: Class<A>): ActivityScenario<A> = ActivityScenario.launch(activity).also { launched += it }

fun closeLaunched() {
    launched.forEach { it.close() }
    launched.clear()
}

/** MainActivity (for whoever AppPreferences holds), then the screen the side menu's [entry] opens. */
fun ComposeTestRule.openFromMenu(entry: DrawerNavDirections, shows: String): ActivityScenario<MainActivity> {
    val main = launch(MainActivity::class.java)
    waitForText("Playlists") // the dashboard's bottom bar: the main graph's navigator is set
    waitForIdle()
    main.onActivity { NavDrawerManager.navigateTo(entry) }
    waitForText(shows)
    return main
}

/** waitUntil that also runs what the app posted to the main thread (waitUntil alone leaves it queued). */
fun ComposeTestRule.waitFor(timeout: Long = 10_000, condition: () -> Boolean) =
    waitUntil(timeout) { shadowOf(Looper.getMainLooper()).idle(); condition() }
