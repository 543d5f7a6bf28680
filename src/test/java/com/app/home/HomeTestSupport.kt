package com.app.home

import android.app.Application
import android.content.ComponentName
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.app.TestBackend
import com.app.TestUsers
import com.app.features.service.player.PlaySessionService
import com.app.features.util.AppPreferences
import com.app.features.view.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The PlaySessionService the player screen binds to (Robolectric hands it this instance). */
lateinit var playerService: PlaySessionService

/**
 * Opens the main screen (Home) for [email] logged in on the backend, or for a guest, after [setup]
 * (run once AppPreferences is ready); the sessions overlay counts as seen unless [overlaySeen] is false.
 */
fun launchMain(email: String?, overlaySeen: Boolean = true, setup: () -> Unit = {}): ActivityScenario<MainActivity> {
    TestBackend.server
    val app = ApplicationProvider.getApplicationContext<Application>()
    if (email != null) TestUsers.loggedIn(email) else AppPreferences.init(app)
    AppPreferences.setOverlayDone(overlaySeen)
    setup()
    playerService = Robolectric.buildService(PlaySessionService::class.java).create().get()
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlaySessionService::class.java), playerService.onBind(null))
    return ActivityScenario.launch(MainActivity::class.java).also { launched += it }
}

/** The activities the running test launched; a test class closes them after each test, also after a failure. */
val launched = mutableListOf<ActivityScenario<MainActivity>>()

fun closeLaunched() {
    launched.forEach { runCatching { it.close() } }
    launched.clear()
}

/** The button [label] of the session row showing [session] (the row's title is the button's sibling). */
fun rowButton(session: String, label: String) = hasText(label) and hasAnySibling(hasText(session))

fun ComposeTestRule.tapRowButton(session: String, label: String) {
    onNode(rowButton(session, label)).performClick()
}

/** Scrolls the screen's list to the node showing [text]. */
fun ComposeTestRule.scrollTo(text: String) {
    onAllNodes(hasScrollToIndexAction())[0].performScrollToNode(hasText(text))
}
