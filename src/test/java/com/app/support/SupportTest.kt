/*
 * Tests the support form and the more-apps, about-us, tips and terms screens. Most screens are
 * reached through the side menu with openFromMenu; Terms is hosted directly in StartActivity by
 * its route. Sent messages are checked against the records the TestBackend server keeps, and
 * validation and failures are checked through the latest toast. fields lists the form's text
 * inputs in order: the address first, then the message.
 */
package com.app.support

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.TestBackend
import com.app.TestUsers
import com.app.features.util.AppPreferences
import com.app.features.util.NavDrawerManager
import com.app.features.util.NavDrawerManager.DrawerNavDirections
import com.app.reminders.closeLaunched
import com.app.reminders.launch
import com.app.reminders.openFromMenu
import com.app.tap
import com.app.reminders.waitFor
import com.app.features.view.activity.StartActivity
import com.app.features.view.composables.NavGraphs
import com.app.features.view.composables.destinations.TermsDestination
import com.app.ui.theme.HarmonyAppTheme
import com.app.waitForText
import com.ramcosta.composedestinations.DestinationsNavHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Support, more apps, terms, about us and tips. */
@RunWith(AndroidJUnit4::class)
class SupportTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each use queries the current tree; index 0 is the address field and 1 is the
     * message field.
     */
    private val fields get() = rule.onAllNodes(hasSetTextAction())

    @After
    fun tearDown() = closeLaunched()

    @Before
    fun setUp() {
        // Read only so the shared test backend exists before the form sends anything.
        TestBackend.server
        AppPreferences.init(app)
        AppPreferences.firstRun = false
    }

    private fun open(entry: DrawerNavDirections, shows: String) = rule.openFromMenu(entry, shows)

    /**
     * If Send shows no new toast, this returns whatever toast came last, so callers compare it
     * with the toast they expect.
     */
    private fun toastAfterSend(): String? {
        rule.tap("Send")
        rule.waitForIdle()
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun aLoggedInUserSendsAMessageWithAnEditedAddressAndTheBackendKeepsIt() {
        // A logged-in user, so the address field starts filled with this address.
        TestUsers.loggedIn("support-user@example.com")
        open(DrawerNavDirections.Support, "Send")
        // The prefilled address is replaced, so the backend check below shows the edited one was
        // sent.
        rule.onNodeWithText("support-user@example.com").performTextReplacement("reply-here@example.com")
        assertEquals("Please type your message.", toastAfterSend()) // nothing typed yet
        fields[1].performTextInput("The sleep sessions stop early.")
        // The count is taken before sending, so the new message is the one appended after it.
        val before = TestBackend.server.supportMessages().size
        rule.tap("Send")
        rule.waitFor { TestBackend.server.supportMessages().size > before }
        val sent = TestBackend.server.supportMessages().last()
        assertEquals("reply-here@example.com", sent["email"])
        assertEquals("The sleep sessions stop early.", sent["message"])
        // The header carries the app name sent along with the message.
        assertTrue(sent["header"]!!.contains("harmony"))
        rule.waitFor { ShadowToast.getTextOfLatestToast() == "Your message has been sent. Thank you!" }
        assertEquals("Your message has been sent. Thank you!", ShadowToast.getTextOfLatestToast())
        // After a successful send the message field is cleared.
        assertTrue(rule.onAllNodesWithText("The sleep sessions stop early.").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun aMessageNeedsAnAddressAndAFailedSendSaysWhy() {
        open(DrawerNavDirections.Support, "Send") // a guest: no address yet
        fields[1].performTextInput("Hello")
        // With a message present, the missing address is what the form reports.
        assertEquals("Enter your e-mail", toastAfterSend())
        fields[0].performTextInput("guest@example.com")
        val before = TestBackend.server.supportMessages().size
        // With no active network, Send fails before anything reaches the server.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        rule.tap("Send")
        rule.waitFor { ShadowToast.getTextOfLatestToast() == "A network error occurred." }
        rule.waitForText("Hello") // the form is back, as typed
        // The server's message count is unchanged, so nothing was sent.
        assertEquals(before, TestBackend.server.supportMessages().size)
    }

    @Test
    fun moreAppsOpensTheStorePage() {
        val main = open(DrawerNavDirections.MoreApps, "Discover more relaxation apps from our team.")
        rule.tap("Open in the store")
        main.onActivity {
            val opened = shadowOf(it).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals("market://details?id=com.app.relaxcompletely", opened.dataString)
        }
    }

    @Test
    fun aboutUsTipsAndTermsShowTheirTexts() {
        val main = open(DrawerNavDirections.AboutUs, "About Us")
        rule.waitForText(app.getString(com.app.R.string.about_us_text))
        // Tips is opened from About Us in the same activity, without going back to the menu.
        main.onActivity { NavDrawerManager.navigateTo(DrawerNavDirections.Tips) }
        rule.waitForText(app.getString(com.app.R.string.tips_text))
        // MainActivity is closed before StartActivity is launched, so only one activity's tree is
        // searched.
        main.close()
        // Terms belongs to the start graph, where no screen leads to it yet: shown by its route
        launch(StartActivity::class.java).onActivity {
            // Hosts the start graph with TermsDestination as its first screen.
            it.setContent { HarmonyAppTheme { DestinationsNavHost(NavGraphs.start, startRoute = TermsDestination) } }
        }
        rule.waitForText("Terms of Use")
        rule.waitForText(app.getString(com.app.R.string.terms_text))
    }
}
