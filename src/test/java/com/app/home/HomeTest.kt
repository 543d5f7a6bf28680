/*
 * Robolectric tests for the Home feed in MainActivity: the featured cards, feeling-based
 * suggestions, popular categories and sessions by time frame, and the behaviour when offline. Each
 * test opens MainActivity with launchMain, waits for the feed, and then checks HomeViewModel's
 * state flows alongside what is on screen. Server calls finish asynchronously, so the checks wait
 * through waitFor; the feed is scrolled to each label before it is tapped. The offline test moves
 * the activity through STARTED and back to RESUMED to make Home load again after the network
 * changes.
 */
package com.app.home

import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.TestUsers
import com.app.features.model.TimeFrameType
import com.app.features.util.PaymentManager
import com.app.features.viewModel.HomeViewModel
import com.app.features.viewModel.PlayerViewModel
import com.app.features.viewModel.SessionsViewModel
import com.app.waitForText
import com.app.tap
import com.app.vm
import com.app.reminders.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(AndroidJUnit4::class)
class HomeTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun close() = closeLaunched()

    @Test
    fun homeFeedPicksAFeelingDismissesAndPlaysFeaturedCards() {
        // A logged-in user, so that dismissing a card reaches the server.
        val main = launchMain("home-feed@example.com")
        val home = main.vm<HomeViewModel>()
        rule.waitForText("New: a gentle session for the evening")
        rule.onNodeWithText("Unlock Relax Completely").assertExists() // no subscription: the banner

        // A dismissed card is told to the server, which leaves it out of the feed from then on.
        rule.onNodeWithText("New: a gentle session for the evening").performTouchInput { swipeRight(startX = centerX, endX = centerX + 600f) }
        // Card 1 is dismissed, leaving featured 2 and 3 in order.
        rule.waitFor(20_000) { home.featuredNewSessions.value.map { it.featuredId } == listOf(2, 3) }

        // The label is scrolled into view before it is tapped.
        rule.scrollTo("Calm")
        rule.tap("Calm")
        // The Calm feeling suggests 208, then 206.
        rule.waitFor(20_000) { home.suggestedSessions.value.map { it.id } == listOf(208, 206) }
        rule.waitForText("Calm waters")

        // Featured 2 (the first card now) is a locked session: the paywall opens, nothing plays.
        rule.scrollTo(" Play session ")
        rule.tap(" Play session ")
        rule.waitFor(20_000) { PaymentManager.paymentSheetState.visible }
        assertTrue(main.vm<PlayerViewModel>().playlist.isEmpty())
        main.onActivity { it.lifecycleScope.launch { PaymentManager.closePaymentSheet() } }
        rule.waitFor(20_000) { !PaymentManager.paymentSheetState.visible }

        // A popular category opens the sessions tab at that category.
        rule.scrollTo("Popular categories")
        // The category is taken from the view model, so the check does not depend on which
        // category comes first.
        val category = home.popularCategories.value.first()
        rule.scrollTo(category.name)
        rule.tap(category.name)
        // The sessions tab shows exactly that category's sessions, in the same order.
        rule.waitFor(20_000) { main.vm<SessionsViewModel>().sessionState.sessionsList.map { it.id } == category.sessions.map { it.id } }

        // When more than one node shows "Home", the last match is clicked.
        rule.onAllNodesWithText("Home").onLast().performClick()
        rule.waitForText("Popular categories") // the list keeps its place: back up to the cards
        assertEquals(listOf(2, 3), home.featuredNewSessions.value.map { it.featuredId }) // locked 2 was not played: it stays
        rule.scrollTo("Try a short breathing break")
        // The breathing card starts 205, which is not locked, so the player opens.
        rule.tap("Begin Session")
        rule.waitForText("1x") // the player
        assertEquals(listOf(205), main.vm<PlayerViewModel>().playlist.map { it.id })
    }

    @Test
    fun popularSessionsFollowTheTimeFrame() {
        // Listens of another user: 20 of "Steady attention" 20 days ago, 40 of "Fresh start" 200 days ago.
        val day = 24 * 3600 * 1000L
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val seeder = mapOf("email" to "home-seeder@example.com", "password" to "secret1", "appName" to "harmony")
        TestUsers.post("user/register", seeder)
        // Each triple is a session id, a number of listens and how many days ago: 20 listens of
        // 210 twenty days ago, and 40 listens of 211 two hundred days ago.
        for ((id, count, daysAgo) in listOf(Triple(210, 20, 20), Triple(211, 40, 200))) repeat(count) {
            // The seeder's credentials are merged with the listen date and percent for each
            // request.
            TestUsers.post("sessions/$id/listened", seeder + mapOf("listenDate" to format.format(Date(System.currentTimeMillis() - daysAgo * day)), "percent" to 100))
        }
        val main = launchMain(null)
        val home = main.vm<HomeViewModel>()
        rule.waitForText("New: a gentle session for the evening")
        val top = { home.popularSessions.value.map { it.id }.take(2) }
        rule.waitFor(20_000) { home.popularSessions.value.isNotEmpty() }
        assertEquals(TimeFrameType.Week, home.topSessionsFilter.value)
        // Both sets of listens are older than a week, so the default Week frame ranks neither in
        // the top two.
        assertTrue(210 !in top() && 211 !in top())

        rule.scrollTo("This month")
        rule.tap("This month")
        // Only the 20 listens of 210, twenty days ago, fall within a month, so 210 comes first.
        rule.waitFor(20_000) { top().first() == 210 }
        rule.tap("All time")
        // Over all time the 40 listens of 211 beat the 20 of 210.
        rule.waitFor(20_000) { top() == listOf(211, 210) }
    }

    @Test
    fun offlineHomeShowsNoConnectionAndRetries() {
        val manager = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!
        val connectivity = shadowOf(manager)
        // activeNetworkInfo is deprecated; its value is kept so the same network can be restored
        // later.
        @Suppress("DEPRECATION") val online = manager.activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        val main = launchMain(null)
        val home = main.vm<HomeViewModel>()
        rule.waitForText("No internet connection.")

        // Back online, Home asks again when it is shown again.
        connectivity.setActiveNetworkInfo(online)
        // Going to STARTED and back to RESUMED resumes the activity again, and that is when Home
        // asks the server again.
        main.moveToState(Lifecycle.State.STARTED)
        main.moveToState(Lifecycle.State.RESUMED)
        rule.waitForText("New: a gentle session for the evening")

        // A call that failed offline is retried the next time Home is shown.
        connectivity.setActiveNetworkInfo(null)
        rule.scrollTo("All time")
        rule.tap("All time")
        // The request for popular sessions made while offline is marked Failed.
        rule.waitFor(20_000) { home.homeApiStatus.value.popularSessionsSuccess == HomeViewModel.Status.Failed }
        connectivity.setActiveNetworkInfo(online)
        main.moveToState(Lifecycle.State.STARTED)
        main.moveToState(Lifecycle.State.RESUMED)
        // After the resume it is requested again and marked Success.
        rule.waitFor(20_000) { home.homeApiStatus.value.popularSessionsSuccess == HomeViewModel.Status.Success }
    }
}
