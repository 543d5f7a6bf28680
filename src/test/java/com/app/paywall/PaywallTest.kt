/*
 * Drives the paywall through MainActivity under Robolectric, with a Compose clock that the test
 * moves by hand. Each test launches the activity and waits in settle for screen text or
 * PaymentManager's sheet state, taps through the payment sheet, then checks BillingViewModel and
 * what AppPreferences stored. setUp resets the shared singletons before each test (preferences,
 * the billing client's test purchases, the sheet and the drawer), since they outlive any one
 * activity. BillingClient.reportPurchaseForTest is what makes the store answer a purchase; the
 * first test shows that a purchase the store does not report ends in "Billing error".
 */
package com.app.paywall

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentDialog
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.TestBackend
import com.app.TestUsers
import com.app.features.billing.BillingClient
import com.app.features.billing.BillingConstants
import com.app.features.model.MenuItem
import com.app.features.service.player.PlaySessionService
import com.app.features.util.AppPreferences
import com.app.features.util.NavDrawerManager
import com.app.features.util.PaymentManager
import com.app.features.util.TopBarManager
import com.app.features.view.activity.MainActivity
import com.app.features.viewModel.BillingViewModel
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AndroidJUnit4::class)
class PaywallTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun setUp() {
        // Reading the property forces TestBackend's initialization before the activity or
        // preferences are touched.
        TestBackend.server
        AppPreferences.init(ApplicationProvider.getApplicationContext())
        AppPreferences.setOverlayDone(true) // the first-visit overlay would take the taps
        // Without this, purchases reported by an earlier test would still be answered as owned and
        // would change the subscription checks.
        BillingClient.clearPurchasesForTest()
        // closePaymentSheet suspends, so runBlocking waits for the shared sheet state to close
        // before the next launch reads it.
        runBlocking { PaymentManager.closePaymentSheet() }
        NavDrawerManager.closeNavDrawer()
        // With autoAdvance off, Compose time moves only in settle's 50 ms steps and in explicit
        // compose actions.
        rule.mainClock.autoAdvance = false
    }

    /** Runs the app until [done] on a hand-driven clock (the sheet's carousel loops forever: Compose never idles). */
    private fun settle(done: () -> Boolean) {
        // 20 seconds of wall time caps every wait; the failure message includes the sheet state to
        // show where the app stopped.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "the app did not settle (sheet open: ${sheetOpen()})" }
            // Compose's clock and the main looper move by the same 50 ms, so animations and posted
            // main-thread work advance together.
            rule.mainClock.advanceTimeBy(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /**
     * fetchSemanticsNodes asserts nothing, so it can be polled inside settle; the text must match
     * exactly, not as a substring.
     */
    private fun has(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Clicks [text] (by its click action: it may lie beyond the screen's edge). */
    private fun tap(text: String, m: SemanticsMatcher = hasText(text) and hasClickAction()) {
        // The wait comes first because onNode fails at once if the node is not composed yet;
        // onNode also fails when several nodes match, so m must single one out.
        settle { rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(m).performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Opens the side menu and lets it slide. */
    private fun leftIcon(s: ActivityScenario<MainActivity>) {
        // onActivity runs the click on the main thread and returns once it has run.
        s.onActivity { TopBarManager.onLeftIconClick() }
        var frames = 0
        // With the post-increment, the lambda is false for frames 0 through 20, so settle takes 21
        // steps of 50 ms, about 1.05 s of slide.
        settle { frames++ > 20 }
    }

    private fun sheetOpen() = PaymentManager.paymentSheetState.visible

    private fun openedSheetWithPrices() {
        // The monthly price text is the sign that the store's prices reached the sheet; visible
        // alone could already be true before that.
        settle { sheetOpen() && has("\$9.99 / mo") }
    }

    private fun billing(s: ActivityScenario<MainActivity>): BillingViewModel {
        var vm: BillingViewModel? = null
        // The provider on the activity returns the screen's own view model, so its values show the
        // purchase outcome; onActivity runs synchronously, so vm is set by the return.
        s.onActivity { vm = ViewModelProvider(it)[BillingViewModel::class.java] }
        return vm!!
    }

    /** The stored expiry lies [months] after now (within a few minutes). */
    private fun assertExpiryIn(months: Int) {
        // The stored text is parsed in the default time zone; the !! fails the test when no expiry
        // was stored.
        val stored = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(AppPreferences.getSubscriptionExpDate()!!)!!
        // Calendar adds whole calendar months: 12 gives the same time one year on, and the
        // 5-minute tolerance (300,000 ms) covers the gap between storing and checking.
        val expected = Calendar.getInstance().apply { add(Calendar.MONTH, months) }.timeInMillis
        assertTrue("expiry ${AppPreferences.getSubscriptionExpDate()}", abs(stored.time - expected) < 5 * 60_000)
    }

    @Test
    fun sheetShowsTheStorePricesAndAPurchaseIsAnsweredUnpaid() = ActivityScenario.launch(MainActivity::class.java).use { s ->
        settle { has("Popular sessions") }
        tap("Go Premium")
        openedSheetWithPrices()
        for (text in listOf("\$39.99 / yr", "\$0.77 / week", "Save 67%", "7 days free", "\$2.31 / week", "\$99.99",
            "Download sessions and listen offline", "7 days free, then \$39.99 / yr. Cancel anytime.")) {
            // Requiring a dialog ancestor keeps matching texts elsewhere on Home from passing the
            // check.
            rule.onNode(hasText(text) and hasAnyAncestor(isDialog())).assertExists()
        }
        tap("Monthly")
        // No purchase was reported to BillingClient, so the store answers this monthly purchase as
        // not paid.
        tap("Continue")
        settle { has("Billing error") }
        val vm = billing(s)
        assertNull(vm.purchaseSuccess.value)
        assertEquals("The purchase was not completed.", vm.billingError.value)
        assertFalse(AppPreferences.isUserSubscribed())
        // Dismisses the error dialog; the settle after it waits until the dialog is gone before
        // Back is sent.
        rule.onNodeWithText("Cancel").performClick()
        settle { !has("Billing error") }

        // Back closes the sheet, not the screen under it; a locked session still opens the sheet.
        (ShadowDialog.getShownDialogs().last { it.isShowing } as ComponentDialog).onBackPressedDispatcher.onBackPressed()
        settle { !sheetOpen() }
        rule.onNodeWithText("Popular sessions").assertExists()
        // Substring match because the button's label holds more than these words.
        rule.onNodeWithText("Play session", substring = true).performClick()
        openedSheetWithPrices()
        rule.onNodeWithText("Popular sessions").assertExists()
        assertFalse(AppPreferences.isUserSubscribed())
    }

    @Test
    fun aPurchaseTheStoreReportsIsStoredAndALockedSessionThenPlays() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The controller is kept so the service can be destroyed before the scenario closes.
        val controller = Robolectric.buildService(PlaySessionService::class.java).create()
        val service = controller.get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlaySessionService::class.java), service.onBind(null))
        // Opened from a push with the payment flag.
        val push = Intent(app, MainActivity::class.java).putExtra("isPayment", true)
        // Launching with this intent opens the sheet directly, with no tap on Home.
        ActivityScenario.launch<MainActivity>(push).use {
            openedSheetWithPrices()
            // Reported before the tap, so the store answers the trial purchase with the yearly
            // product.
            BillingClient.reportPurchaseForTest(BillingConstants.YEARLY_SKU)
            tap("Start my 7-day free trial")
            settle { !sheetOpen() }
            assertTrue(AppPreferences.isUserSubscribed())
            // The yearly product gives an expiry 12 months out.
            assertExpiryIn(12)

            rule.onNodeWithText("Play session", substring = true).performClick()
            settle { !has("Popular sessions") && has("Quiet evening") }
            assertFalse(sheetOpen())
            // Now that the user is subscribed, the same button reaches the player instead of the
            // sheet, and the service holds the session with id 204.
            assertEquals(204, service.currentSession.id)
            controller.destroy()
        }
    }

    @Test
    fun restoreSaysNoneThenRestoresWhatTheStoreReports() {
        // A menu as the server sends it; the drawer adds "Restore Purchase" after "Purchase Premium".
        val serverMenu = NavDrawerManager.navItems.value
        // Replaces the shared menu with two items; the finally puts the server's menu back for
        // later tests.
        NavDrawerManager.navItems.value = listOf(MenuItem("Home", "home"), MenuItem("Purchase Premium", "purchase"))
        try {
            // Two launches: in the first the store has nothing, and in the second it reports a
            // monthly purchase; the preferences carry over, so the first pass must leave the user
            // unsubscribed.
            for (restored in listOf(false, true)) ActivityScenario.launch(MainActivity::class.java).use { s ->
                if (restored) BillingClient.reportPurchaseForTest(BillingConstants.MONTHLY_SKU)
                // TopBarManager is shared, so the title left by the previous pass's restore screen
                // must first give way to Home's.
                settle { TopBarManager.title != "Restore Purchase" && has("Popular sessions") } // Home's bar
                leftIcon(s)
                tap("Restore Purchase")
                settle { has(if (restored) "Your purchase has been restored." else "No purchases to restore.") }
                assertEquals(restored, AppPreferences.isUserSubscribed())
            }
            // Runs after both passes: the monthly restore left an expiry one month out.
            assertExpiryIn(1)
        } finally { NavDrawerManager.navItems.value = serverMenu }
    }

    @Test
    fun redeemRefusesAnEmptyCodeAndTheServerRefusesOthers() {
        TestUsers.loggedIn("paywall-redeem@example.com")
        ActivityScenario.launch(MainActivity::class.java).use {
            settle { has("Quiet evening") }
            // The extra ancestor condition narrows the tap to the one "Go Premium" node inside a
            // scrollable list.
            tap("Go Premium", hasText("Go Premium") and hasAnyAncestor(hasScrollToIndexAction()))
            // A logged-in user's sheet checks the store's purchases and still shows the prices.
            openedSheetWithPrices()
            tap("Redeem gift membership")
            // Redeem closes the sheet and opens the gift code form.
            settle { !sheetOpen() && has("Gift code") }
            // With the field empty the app shows its own message; a typed code goes to the
            // backend, which answers "Invalid gift code".
            rule.onNodeWithText("Redeem").performClick()
            settle { has("Please enter a gift code.") }
            rule.onNodeWithText("Gift code").performTextInput("SPRING-2024")
            rule.onNodeWithText("Redeem").performClick()
            settle { has("Invalid gift code") }
            assertFalse(AppPreferences.isUserSubscribed())
        }
    }
}
