/*
 * Robolectric tests for the sessions catalogue in MainActivity: the first-visit overlay, changing
 * category, the info sheet, search, and what locked sessions do for users with and without a
 * subscription. Each test opens MainActivity with launchMain, optionally passing a block that sets
 * state before the launch, and @After closes it with closeLaunched. The tests drive the UI through
 * the Compose rule and check the results in the view models, taken with vm, and in the shared
 * PaymentManager sheet state. A sheet that a test opens is also closed by that test, by launching
 * the suspending close call on the activity's lifecycleScope and then waiting.
 */
package com.app.home

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.lifecycleScope
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.features.util.AppPreferences
import com.app.features.util.PaymentManager
import com.app.features.util.ScreenOverlayManager
import com.app.features.util.TopBarManager
import com.app.features.util.isFavoritesOffsetsCalculated
import com.app.features.util.isSessionOffsetsCalculated
import com.app.features.viewModel.PlayerViewModel
import com.app.features.viewModel.SessionsViewModel
import com.app.waitForText
import com.app.tap
import com.app.vm
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CatalogueTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun close() = closeLaunched()

    @Test
    fun catalogueShowsOverlayCategoriesInfoAndPaywall() {
        val main = launchMain(null, overlaySeen = false) {
            // A first visit in a fresh process.
            ScreenOverlayManager.onSessionsFirst.value = true
            // The offset flags are reset along with the first-visit flag, so the overlay must work
            // out its positions again, as it would in a fresh process.
            ScreenOverlayManager.offsetsCalculated.value = false
            isSessionOffsetsCalculated().value = false
            isFavoritesOffsetsCalculated().value = false
        }
        rule.waitForText("Sessions")
        rule.onNodeWithText("Sessions").performClick()
        // The first visit shows a category with its first session in the fourth place.
        rule.waitForText("Swipe left or right to change the category")
        // Sleep is opened and then Relaxation, so the list below is Relaxation's, reached after a
        // change of category.
        for (category in listOf("Sleep", "Relaxation")) { rule.waitForText(category); rule.tap(category) }
        // The Relaxation list in order: 206, 207 and 208, with 205 in the fourth place.
        rule.waitUntil(5_000) { main.vm<SessionsViewModel>().sessionState.sessionsList.map { it.id } == listOf(206, 207, 208, 205) }
        // The test goes back through Sleep to Getting started before stepping through the overlay.
        for (category in listOf("Sleep", "Getting started")) { rule.waitForText(category); rule.tap(category) }
        // Each overlay step is clicked to move on to the next; the stored first-visit flag clears
        // only after the last one.
        for (step in listOf("Swipe left or right to change the category", "You can create your own playlists",
            "And you can add sessions to favorites on your profile")) {
            rule.waitForText(step)
            rule.onNodeWithText(step).performClick()
        }
        rule.waitUntil(5_000) { !AppPreferences.isFirstTimeInSessions() }
        rule.onNodeWithText("And you can add sessions to favorites on your profile").assertDoesNotExist()

        rule.waitForText("First steps")
        rule.tapRowButton("Introduction", "Info")
        rule.waitForText("A short welcome that explains how the sessions work.")
        // The info sheet of a session that is not locked offers REPLAY.
        rule.onNodeWithText("REPLAY").assertExists()
        val sessions = main.vm<SessionsViewModel>()
        // collapse is a suspend function, so it runs in the activity's lifecycleScope; the next
        // line waits for the sheet to become hidden.
        main.onActivity { it.lifecycleScope.launch { sessions.sessionState.bottomSheetState.collapse() } }
        rule.waitUntil(5_000) { !sessions.sessionState.bottomSheetState.visible }

        rule.tap("Sleep")
        rule.waitForText("Deep night rest")
        rule.onNodeWithText("Deep night rest", useUnmergedTree = true).performClick() // locked: the paywall, no player
        rule.waitUntil(10_000) { PaymentManager.paymentSheetState.visible }
        // The session tapped, 203, is recorded as the sheet's item even though the paywall opened
        // in its place.
        assertEquals(203, sessions.sessionState.bottomSheetSessionItem.id)
        assertTrue(main.vm<PlayerViewModel>().playlist.isEmpty())
        // Closed here so that the sheet state shared through PaymentManager does not carry over
        // into later tests.
        main.onActivity { it.lifecycleScope.launch { PaymentManager.closePaymentSheet() } }
        rule.waitUntil(10_000) { !PaymentManager.paymentSheetState.visible }
    }

    @Test
    fun searchFindsSessionsByName() {
        val main = launchMain(null)
        rule.waitForText("Sessions")
        rule.onNodeWithText("Sessions").performClick()
        rule.waitForText("First steps")
        // The search is opened by calling the top bar's handler directly rather than by clicking
        // its icon.
        TopBarManager.onRightIconClick()
        rule.waitForText("Search sessions")
        rule.onNode(hasSetTextAction()).performTextInput("zzz")
        rule.waitForText("No sessions found")
        // performTextInput appends, so the field is cleared before the next query.
        rule.onNode(hasSetTextAction()).performTextClearance()
        // The upper-case query still finds "Soft breathing", so the search ignores case.
        rule.onNode(hasSetTextAction()).performTextInput("BREATH")
        rule.waitForText("Soft breathing")
        rule.onNodeWithText("Soft breathing", useUnmergedTree = true).performClick()
        rule.waitForText("1x")
        // Only the tapped result, 205, is queued in the player.
        assertEquals(listOf(205), main.vm<PlayerViewModel>().playlist.map { it.id })
    }

    @Test
    fun lockedSessionsAreForSubscribersOnly() {
        // Without a subscription a locked row offers neither download nor favorite, and its info sheet no play.
        val guest = launchMain(null)
        rule.waitForText("Sessions")
        rule.onNodeWithText("Sessions").performClick()
        rule.waitForText("First steps")
        rule.tap("Sleep")
        rule.waitForText("Quiet evening")
        // A locked row shows no Download button to a user without a subscription.
        rule.onNode(rowButton("Quiet evening", "Download")).assertDoesNotExist()
        rule.tapRowButton("Quiet evening", "Info")
        rule.waitForText("Winds the day down before sleep.")
        rule.onNodeWithText("REPLAY").assertDoesNotExist()
        // Closed before the second launch so that the subscriber's MainActivity is the only one on
        // screen.
        guest.close()

        // A subscriber gets no banner, and a locked session plays.
        val main = launchMain(null) { AppPreferences.userSubscribed = true }
        rule.waitForText("New: a gentle session for the evening")
        rule.onNodeWithText("Unlock Relax Completely").assertDoesNotExist()
        rule.onNodeWithText("Sessions").performClick()
        rule.waitForText("First steps")
        rule.tap("Sleep")
        rule.waitForText("Deep night rest")
        // Once the user is subscribed, the same locked row offers a download.
        rule.onNode(rowButton("Deep night rest", "Download")).assertExists()
        rule.onNodeWithText("Deep night rest", useUnmergedTree = true).performClick()
        rule.waitForText("1x")
        assertFalse(PaymentManager.paymentSheetState.visible)
        assertEquals(listOf(203), main.vm<PlayerViewModel>().playlist.map { it.id })
    }
}
