/*
 * Tests the start flow and the two prompts shown on the Sessions tab. The first test taps CONTINUE
 * once per title in onboarding_titles and once more to reach the notification question. It then
 * answers the permission request with a denial and checks that sign-up shows and the first-run
 * preferences are updated. The second test opens the Sessions tab three times with the install
 * date eight days back; the prompts appear one per visit and then stop, so their shown flags
 * persist in AppPreferences between activities. promptConditions calls the manager's checks
 * directly: once a prompt's check returns true, the next call for that prompt returns false.
 */
package com.app.reminders

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.R
import com.app.TestBackend
import com.app.features.util.AppPreferences
import com.app.features.util.ApptentiveManager
import com.app.features.view.activity.MainActivity
import com.app.features.view.activity.StartActivity
import com.app.tap
import com.app.waitForText
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class FirstRunAndPromptsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Both prompt texts are matched whole, so any wording change in the app must be made here too.
     */
    private val reminderPrompt = "Would you like to set a reminder so you don't miss your daily session?"
    private val supportPrompt = "We'd love to hear how we can do better. Would you like to send us a message?"

    @After
    fun tearDown() = closeLaunched()

    @Before
    fun setUp() {
        TestBackend.server
        // Preferences are initialised for every test, and each test then sets only the values it
        // depends on.
        AppPreferences.init(app)
    }

    private fun tapWhenEnabled(text: String) {
        // assertIsEnabled throws while the button is disabled, and runCatching turns that into
        // false so waitUntil keeps polling.
        rule.waitUntil(10_000) { runCatching { rule.onNodeWithText(text).assertIsEnabled() }.isSuccess }
        rule.onNodeWithText(text).performClick()
    }

    @Test
    fun firstRunGoesThroughOnboardingAndTheNotificationQuestionToSignUp() {
        val start = launch(StartActivity::class.java)
        rule.waitForText("Welcome! Find your calm with guided sessions.")
        rule.waitForText(app.getString(R.string.onboarding_card_1_review_4))
        for (review in listOf(R.string.onboarding_card_1_review_2, R.string.onboarding_card_1_review_3)) {
            rule.onNodeWithText(app.getString(review)).assertIsDisplayed() // the two cards side by side share the row
        }
        // One tap per onboarding title, and each tap must reveal that title before the next.
        for (title in app.resources.getStringArray(R.array.onboarding_titles)) {
            tapWhenEnabled("CONTINUE")
            rule.waitForText(title)
        }
        // One more tap past the last title reaches the notification question.
        tapWhenEnabled("CONTINUE")
        rule.waitForText("Turn on push notifications")
        rule.onNodeWithText("Go to settings").performClick()
        rule.waitForIdle()
        start.onActivity {
            val asked = shadowOf(it).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
            // Robolectric only records the permission request, so the result is delivered by
            // calling the activity's callback with the recorded request code.
            it.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_DENIED)) // a refusal still goes on
        }
        rule.waitForText("Continue as guest")
        assertFalse(AppPreferences.firstRun)
        // Finishing onboarding clears firstRun and records an install date.
        assertNotNull(AppPreferences.getInstallDate())
    }

    @Test
    fun eachPromptShowsOnceOnTheSessionsTabAndLeadsToItsScreen() {
        AppPreferences.firstRun = false
        AppPreferences.setOverlayDone(true)
        // Eight days meets both thresholds checked in promptConditions: one day for the reminder
        // and seven for support.
        AppPreferences.setInstallDate(daysAgo(8))
        fun openSessions(): ActivityScenario<MainActivity> {
            val main = launch(MainActivity::class.java)
            rule.waitForText("Playlists")
            rule.tap("Sessions")
            // Polls the activity's flag through onActivity until it reports that its prompt check
            // has run.
            rule.waitUntil(15_000) { var checked = false; main.onActivity { checked = it.isApptentiveChecked }; checked }
            rule.waitForIdle()
            return main
        }
        openSessions().also {
            rule.waitForText(reminderPrompt)
            rule.onNodeWithText("Yes").performClick()
            rule.waitForText("Save") // the Reminder screen
        }.close()
        openSessions().also {
            rule.waitForText(supportPrompt)
            rule.onNodeWithText("Yes").performClick()
            rule.waitForText("Send") // the Support screen
        }.close()
        openSessions()
        // On the third visit both prompts have been shown once, so neither appears.
        assertTrue(rule.onAllNodesWithText(reminderPrompt).fetchSemanticsNodes().isEmpty())
        assertTrue(rule.onAllNodesWithText(supportPrompt).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun promptConditions() {
        AppPreferences.setInstallDate(daysAgo(0))
        // On the install day neither prompt is due.
        assertFalse(ApptentiveManager.checkToShowReminderPopup())
        assertFalse(ApptentiveManager.checkToShowSupportPopup())

        AppPreferences.setInstallDate(daysAgo(1))
        assertFalse(ApptentiveManager.checkToShowSupportPopup()) // the reminder prompt comes first
        // One day after install the reminder is due, and this call consumes it.
        assertTrue(ApptentiveManager.checkToShowReminderPopup())
        assertFalse(ApptentiveManager.checkToShowReminderPopup()) // once
        assertFalse(ApptentiveManager.checkToShowSupportPopup()) // a week after install

        AppPreferences.setInstallDate(daysAgo(7))
        // Seven days after install the support prompt is due once.
        assertTrue(ApptentiveManager.checkToShowSupportPopup())
        assertFalse(ApptentiveManager.checkToShowSupportPopup())

        // with a reminder already set there is no reminder prompt, and the support one may come
        AppPreferences.reminderPopupShown = false
        AppPreferences.supportPopupShown = false
        AppPreferences.setReminderState("daily")
        assertFalse(ApptentiveManager.checkToShowReminderPopup())
        assertTrue(ApptentiveManager.checkToShowSupportPopup())
    }

    /**
     * The date is the current time minus whole days, formatted in the default locale.
     */
    private fun daysAgo(days: Long) = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        .format(Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)))
}
