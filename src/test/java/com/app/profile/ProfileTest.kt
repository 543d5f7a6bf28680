/*
 * Tests the profile tab as a whole. It covers guest paths to sign-up through the header and the
 * favorites dialog, a member's email, the row sheet's favorite and share actions, the kept page
 * after switching tabs, and the subscription expiry text. opensSignUp reads the next started
 * activity from the shadow, checks that it is StartActivity flagged fromMain, and launches it into
 * launched so that closeLaunched closes it too. The expiry test recreates the activity after each
 * preference change so the header reads the stored date again.
 */
package com.app.profile

import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.TestBackend
import com.app.features.model.SessionItem
import com.app.features.util.AppPreferences
import com.app.features.util.PaymentManager
import com.app.features.view.activity.MainActivity
import com.app.features.view.activity.StartActivity
import com.app.features.viewModel.AppStateViewModel
import com.app.features.viewModel.SessionsViewModel
import com.app.waitForText
import com.app.vm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The profile tab. */
@RunWith(AndroidJUnit4::class)
class ProfileTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun close() = rule.closeLaunched()

    /** The last activity started is StartActivity opened at SignUp (no splash); it shows the sign-up choices. */
    private fun opensSignUp(main: ActivityScenario<MainActivity>) {
        var next: Intent? = null
        // onActivity runs the lambda on the main thread before returning, so next is set when it
        // is checked.
        main.onActivity { next = shadowOf(it).nextStartedActivity }
        assertEquals(StartActivity::class.java.name, next!!.component!!.className)
        assertTrue(next!!.getBooleanExtra("fromMain", false))
        // The scenario is added to launched so the @After hook closes it along with the main
        // activity.
        ActivityScenario.launch<StartActivity>(next).also { launched += it }.onActivity { assertTrue(it.shouldSkipSplash) }
        rule.waitForText("Continue as guest")
    }

    @Test
    fun guestLogsInFromTheHeaderOrTheDialogAndBuysPremium() {
        val main = launchMain(null)
        rule.openActivities(main)
        rule.waitForText("Buy Premium")
        rule.onNodeWithText("Buy Premium").performClick()
        rule.settle { PaymentManager.paymentSheetState.visible }
        rule.closePaymentSheet(main)
        rule.onNodeWithText("Login").performClick()
        opensSignUp(main)
        // A guest's favorite toggle (the row sheet's) asks to log in.
        main.onActivity { main.vm<SessionsViewModel>().toggleFavorite(SessionItem(id = 201), main.vm<AppStateViewModel>()) }
        rule.waitForText("Log in to add sessions to your favorites.")
        rule.onNode(hasText("Log in") and hasAnyAncestor(isDialog())).performClick()
        opensSignUp(main)
    }

    @Test
    fun memberSeesEmailAndRowSheetAndTheTabIsKept() {
        val email = "profile-member@example.com"
        val main = launchMain(email) { listen(email, 202, "2024-05-02", 40) }
        rule.openActivities(main)
        rule.waitForText(email)
        rule.waitForText("02 May 2024, 10:00  |  40% Listened")
        // The row's "⋮" button opens the row sheet for that listen.
        rule.onNodeWithText("⋮").performClick()
        // 40% is below the 90% threshold stated in the text, so this listen does not count.
        rule.waitForText("You listened to 40% of this session. A session counts once at least 90% of it is played.")
        rule.onNodeWithText("Add to favorites").performClick()
        // The favorite reaches the server asynchronously; settle waits until the server's list is
        // exactly session 202.
        rule.settle { TestBackend.server.favoritesOf(email) == listOf(202) }
        rule.waitForText("Remove from favorites")
        rule.onNodeWithText("Share").performClick()
        main.onActivity {
            val chooser = shadowOf(it).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Drifting off"))
        }
        androidx.test.espresso.Espresso.pressBack()
        // Page 2 is achievements, recognised by its "Share progress" button.
        rule.profileTab(2)
        rule.waitForText("Share progress")
        rule.bottomTab("Home")
        rule.bottomTab()
        rule.waitForText("Share progress")
        // Leaving for Home and coming back keeps the profile page at 2 in the view model.
        assertEquals(2, main.vm<AppStateViewModel>().profilePage.intValue)
    }

    @Test
    fun expiryDateShowsAsDayMonthYearWithOrWithoutTime() {
        val main = launchMain("profile-expiry@example.com") {
            AppPreferences.userSubscribed = true
            AppPreferences.setSubscriptionExpDate("2025-01-31 23:59:59")
        }
        main.vm<AppStateViewModel>().profilePage.intValue = 1 // the favorites page: no upload running
        rule.bottomTab()
        // The time part of the stored value is dropped, and the year, month and day are joined
        // with dots.
        rule.waitForText("Subscription valid until 2025.01.31.")
        AppPreferences.setSubscriptionExpDate("2026-02-28")
        main.recreate()
        // A date stored without a time gives the same format.
        rule.waitForText("Subscription valid until 2026.02.28.")
        AppPreferences.setSubscriptionExpDate("")
        main.recreate()
        rule.waitForText("Subscription valid")
    }
}
