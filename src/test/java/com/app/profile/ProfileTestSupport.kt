package com.app.profile

import android.app.Application
import android.content.ComponentName
import android.net.ConnectivityManager
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.app.TestBackend
import com.app.TestUsers
import com.app.features.service.player.PlaySessionService
import com.app.features.util.AppPreferences
import com.app.features.util.PaymentManager
import com.app.features.view.activity.MainActivity
import com.app.features.viewModel.ActivityViewModel
import com.app.features.viewModel.SessionsViewModel
import com.app.waitForText
import com.app.vm
import java.time.Duration
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

val app: Application get() = ApplicationProvider.getApplicationContext()

/** Records a listen of [sessionId] on [day] ("yyyy-MM-dd") for [email] through the backend API. */
fun listen(email: String, sessionId: Int, day: String, percent: Int = 100) {
    TestUsers.post("sessions/$sessionId/listened", mapOf("email" to email, "password" to "secret1", "appName" to "harmony", "listenDate" to "$day 10:00:00", "percent" to percent))
}

/** Starts MainActivity for [email] (registered and logged in first) or a guest (null), after [setup]. */
fun launchMain(email: String?, setup: () -> Unit = {}): ActivityScenario<MainActivity> {
    TestBackend.server
    if (email != null) TestUsers.loggedIn(email) else AppPreferences.init(app)
    runBlocking { withTimeoutOrNull(1_000) { PaymentManager.closePaymentSheet() } } // left open by an earlier test
    setup()
    val service = Robolectric.buildService(PlaySessionService::class.java).create().get()
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlaySessionService::class.java), service.onBind(null))
    return ActivityScenario.launch(MainActivity::class.java).also { launched += it }
}

val launched = mutableListOf<ActivityScenario<*>>()

/** A test's @After: shuts the (global) payment sheet and closes the activities the test launched. */
fun ComposeTestRule.closeLaunched() {
    if (PaymentManager.paymentSheetState.visible) {
        MainScope().launch { PaymentManager.closePaymentSheet() }
        runCatching { settle { !PaymentManager.paymentSheetState.visible } }
    }
    launched.forEach { it.close() }
    launched.clear()
}

/** Taps the bottom bar's tab [label] (above the navigation-bar strip that covers its label). */
fun ComposeTestRule.bottomTab(label: String = "Profile") {
    waitForText(label)
    onAllNodesWithText(label)[0].performTouchInput { click(Offset(centerX, top + 5f)) }
}

/**
 * Runs the app until [done], driving Compose's clock by hand: while offline data is uploaded the activity page's
 * reload icon spins (an endless animation), so Compose is never idle and the usual waits would hang.
 */
fun ComposeTestRule.settle(done: () -> Boolean) {
    mainClock.autoAdvance = false
    try {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "the app did not settle" }
            mainClock.advanceTimeBy(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    } finally {
        mainClock.autoAdvance = true
    }
}

/** Closes the payment sheet as its close icon does (the sheet's own dialog window takes no key press here). */
fun ComposeTestRule.closePaymentSheet(main: ActivityScenario<MainActivity>) {
    main.onActivity { it.lifecycleScope.launch { PaymentManager.closePaymentSheet() } }
    settle { !PaymentManager.paymentSheetState.visible }
}

/** Opens the Profile tab and waits until its activity page has loaded (or failed to). */
fun ComposeTestRule.openActivities(main: ActivityScenario<MainActivity>) {
    val sessions = main.vm<SessionsViewModel>()
    val activity = main.vm<ActivityViewModel>()
    bottomTab()
    settle { !sessions.isSyncingActivities() && (activity.activityList.value != null || activity.shouldShowReload.value) }
}

/** The vertical lazy list on screen (the pager around it scrolls sideways). */
val verticalList = hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)

/** Taps the profile page tab [page] (0 activity, 1 favorites, 2 achievements). */
fun ComposeTestRule.profileTab(page: Int) =
    onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))[page].performClick()

private var network: android.net.NetworkInfo? = null

/** Turns the device's network off or back on. */
fun online(on: Boolean) {
    val cm = app.getSystemService(ConnectivityManager::class.java)!!
    if (!on) network = cm.activeNetworkInfo
    shadowOf(cm).setActiveNetworkInfo(if (on) network else null)
}
