/*
 * Drives the achievements page of the profile tab in Compose UI tests under Robolectric. Each test
 * launches the main activity through launchMain, whose setup lambda seeds backend listens,
 * listening time and preferences before the activity starts. openAchievements sets profile page 2
 * on the shared AppStateViewModel before tapping the Profile tab, so the pager opens on
 * achievements. The tests cover the stats tiles and shared text, the group and achievement
 * dialogs, the "Don't show again" choice and the switch that mirrors it into preferences and the
 * test server, the switch layout at large text, and the guest and offline states. The @After hook
 * closes every launched scenario and any open payment sheet, so no global state carries over into
 * the next test.
 */
package com.app.profile

import android.content.Intent
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.espresso.Espresso.pressBack
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.TestBackend
import com.app.TestUsers
import com.app.features.util.AppPreferences
import com.app.features.viewModel.AppStateViewModel
import com.app.waitForText
import com.app.vm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The achievements (profile page 2). */
@RunWith(AndroidJUnit4::class)
class AchievementsTest {
    /**
     * The rule is empty because the helpers launch the activities themselves; the rule is only
     * used to find and drive nodes in them.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun close() = rule.closeLaunched()

    /**
     * The page index is written to the view model before the Profile tab is tapped, so the pager
     * is composed on page 2.
     */
    private fun openAchievements(email: String?, setup: () -> Unit = {}) = launchMain(email, setup).also {
        it.vm<AppStateViewModel>().profilePage.intValue = 2
        rule.bottomTab()
    }

    @Test
    fun showsStatsGroupsAndAchievementInfoSharesProgressAndOpensReminder() {
        val email = "achieve-flow@example.com"
        val main = openAchievements(email) {
            listen(email, 202, "2024-05-01")
            listen(email, 201, "2024-05-02")
            // 3720 seconds is 62 minutes, which the time tile shows as 01:02 in hours and minutes.
            TestUsers.post("sessions/seconds", mapOf("email" to email, "password" to "secret1", "appName" to "harmony", "time" to 3720))
        }
        // This setup leaves isFirstTimeLoadedAchievements as it is, so the first-load dialog
        // appears and must be dismissed before the tiles can be read. The other tests set that
        // flag to false.
        rule.waitForText("Growth & Development") // the info dialog on the first load
        rule.onNodeWithText("OK").performClick()
        // Listens on two consecutive days give 2 sessions and a 2 day streak. That is fewer than
        // the seven days in a row that earn a freeze, so the freeze count is zero.
        listOf("2 Sessions", "2 Day streak", "01:02", "x0 Streak Freezes").forEach { rule.waitForText(it) }
        rule.onNodeWithText("Share progress").performClick()
        main.onActivity {
            // Robolectric records the chooser intent instead of showing it. The shared text sits
            // in EXTRA_TEXT of the intent wrapped inside the chooser.
            val chooser = shadowOf(it).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
            assertTrue(text, text.startsWith("I have listened to 2 sessions with a 2 day streak"))
        }
        rule.onNodeWithText("1/4").performClick() // the Sessions group: one of four reached
        rule.waitForText("Ten sessions")
        rule.onNodeWithText("Ten sessions").performClick()
        // Only nodes inside a dialog are matched, so the "2/10" progress that is checked is the
        // dialog's own.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("2/10") and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(rule.onAllNodesWithText("Don't show again").fetchSemanticsNodes().isEmpty()) // not reached yet
        rule.onNodeWithText("OK").performClick()
        rule.waitForText("First session")
        // Back returns from the group list to the achievements page, where "Set reminder" is
        // offered.
        pressBack()
        rule.waitForText("Set reminder")
        rule.onNodeWithText("Set reminder").performClick()
        rule.waitForText("Reminder")
    }

    @Test
    fun dontShowAgainAndTheSwitchStoreTheChoiceAndTellTheServer() {
        val email = "achieve-messages@example.com"
        openAchievements(email) {
            listen(email, 202, "2024-05-01")
            AppPreferences.isFirstTimeLoadedAchievements = false
        }
        rule.waitForText("1/4")
        rule.onNodeWithText("1/4").performClick()
        rule.waitForText("First session")
        rule.onNodeWithText("First session").performClick()
        rule.waitForText("Don't show again")
        rule.onNodeWithText("Don't show again").performClick()
        rule.onNodeWithText("OK").performClick()
        // The choice reaches the server asynchronously, so settle advances the clock until the
        // test server records messages as off.
        rule.settle { TestBackend.server.achievementMessagesOf(email) == false }
        assertTrue(AppPreferences.ignoreAchievements)
        pressBack()
        // The lazy list composes only items near the viewport, so it is scrolled until the switch
        // exists before the switch is queried.
        rule.onNode(verticalList).performScrollToNode(isToggleable())
        // After "Don't show again" the switch starts off. Tapping it turns messages back on, which
        // must flip the server flag and clear the ignore preference.
        rule.onNode(isToggleable()).assertIsOff().performClick()
        rule.settle { TestBackend.server.achievementMessagesOf(email) == true }
        assertFalse(AppPreferences.ignoreAchievements)
        rule.onNode(isToggleable()).assertIsOn()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    fun theMessagesSwitchStaysOnScreenBesideALabelInLargeText() {
        // A font scale of 2 doubles the label's text size, so a long label could push the switch
        // past the list's right edge.
        RuntimeEnvironment.setFontScale(2f)
        openAchievements("achieve-large@example.com") { AppPreferences.isFirstTimeLoadedAchievements = false }
        rule.waitForText("0/4")
        rule.onNode(verticalList).performScrollToNode(isToggleable())
        val switch = rule.onNode(isToggleable()).fetchSemanticsNode().boundsInRoot
        val list = rule.onNode(verticalList).fetchSemanticsNode().boundsInRoot
        // A positive width shows the switch was laid out, and a right edge within the list's right
        // edge shows it stayed on screen.
        assertTrue("$switch in $list", switch.width > 0 && switch.right <= list.right)
    }

    @Test
    fun guestsSeeTheLogInPageAndAFailedLoadTheNoConnectionPage() {
        val main = openAchievements(null)
        rule.waitForText("Log in to see your achievements.")
        // The user is logged in and the network is cut before recreating, so the recreated page's
        // load fails and shows the offline message.
        TestUsers.loggedIn("achieve-offline@example.com")
        online(false)
        main.recreate()
        rule.waitForText("No internet connection. Connect to see your achievements.")
        // This puts back the network info that online(false) stored.
        online(true)
    }
}
