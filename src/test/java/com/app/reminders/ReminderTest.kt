/*
 * Tests the reminder screen and ReminderManager's alarm scheduling under Robolectric, checking
 * what reaches the shadowed AlarmManager and NotificationManager. Each test prepares
 * AppPreferences in setUp and reaches the reminder screen through the side menu with openFromMenu,
 * and tearDown closes every launched activity. Expected trigger times come from firstAfter, which
 * steps forward one minute at a time from the current time, so the checks do not depend on
 * ReminderManager's own calendar arithmetic. AppPreferences holds the saved reminder between steps
 * of one test, which is how the choice reappears after the activity is reopened.
 */
package com.app.reminders

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.TestBackend
import com.app.features.util.AppPreferences
import com.app.features.util.NavDrawerManager
import com.app.features.util.ReminderManager
import com.app.waitForText
import com.app.tap
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class ReminderTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each read wraps the current AlarmManager in its shadow, and scheduledAlarms and
     * peekNextScheduledAlarm show what the app has armed so far.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @After
    fun tearDown() = closeLaunched()

    @Before
    fun setUp() {
        // Read only for its side effect: the shared test backend exists before any screen makes a
        // request.
        TestBackend.server
        // init has to come before the firstRun write below, which goes through AppPreferences.
        AppPreferences.init(app)
        AppPreferences.firstRun = false
    }

    /**
     * "Save" is the text openFromMenu waits for, so the call returns only once the reminder screen
     * has composed.
     */
    private fun openReminder() = rule.openFromMenu(NavDrawerManager.DrawerNavDirections.Reminder, "Save")

    @Test
    fun dailyReminderNotifiesWhenItsAlarmFiresIsKeptAndOffCancelsIt() {
        val main = openReminder()
        rule.onNodeWithText("Daily").performClick()
        rule.onNodeWithText("23").performClick() // the hour wheel's row above 00
        rule.onNodeWithText("59").performClick() // the minute wheel's row above 00
        // Lets both wheels settle on the clicked rows before Save reads them.
        rule.waitForIdle()
        rule.tap("Save")
        assertEquals("Daily reminder set.", ShadowToast.getTextOfLatestToast())
        // The earliest armed alarm; the !! fails the test if Save armed nothing.
        val alarm = alarms.peekNextScheduledAlarm()!!
        // firstAfter drops the seconds and then adds at least one minute, so at 23:59:30 the
        // expected trigger is 23:59 on the next day.
        assertEquals(firstAfter(System.currentTimeMillis(), 23, 59, null), alarm.triggerAtTime)

        alarm.operation!!.send() // the alarm fires: its broadcast reaches the manifest's receiver
        // waitFor idles the main looper on each poll, so the work the receiver posts runs before
        // the condition is checked.
        rule.waitFor { notifications.allNotifications.isNotEmpty() }
        // single() also fails if the alarm produced more than one notification.
        val shown = notifications.allNotifications.single()
        assertEquals(
            "It's time for your session. Take a few minutes to relax.",
            shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
        )
        assertEquals(1, alarms.scheduledAlarms.size) // the next one is armed

        main.close()
        openReminder() // the saved choice comes back: the wheels rest on 23 and 59
        // These are the rows just above 23 and 59, in the same way that 23 sat above 00 on the
        // first visit.
        rule.onNodeWithText("22").assertExists()
        rule.onNodeWithText("58").assertExists()
        rule.onNodeWithText("Off").performClick()
        rule.tap("Save")
        assertEquals("Reminder turned off.", ShadowToast.getTextOfLatestToast())
        // Off leaves no alarm, including the one re-armed when the first alarm fired.
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun withoutNotificationsSavingShowsTheSettingsDialogAndSchedulesNothing() {
        // With notifications disabled in the shadow, Save has to stop before scheduling anything.
        notifications.setNotificationsEnabled(false)
        val main = openReminder()
        rule.onNodeWithText("Weekly").performClick()
        rule.tap("Save")
        rule.waitForText("You need to enable notifications to use this feature.")
        assertNull(alarms.peekNextScheduledAlarm())
        // The stored state stays "off", so nothing is saved when the permission is missing.
        assertEquals("off", AppPreferences.getReminderState())
        rule.onNodeWithText("OK").performClick()
        main.onActivity {
            // OK on the dialog starts the app's notification settings screen.
            assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(it).nextStartedActivity.action)
        }
    }

    @Test
    fun nextAlarmIsTheFirstMatchingDailyOrWeeklyTime() {
        val now = System.currentTimeMillis()
        // One hour before and one hour after the current time; near midnight the add moves into
        // the previous or the next day.
        val before = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, -1) }
        val after = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 1) }
        // day is a weekday counted from Sunday as 0, and adding Calendar.SUNDAY turns it into a
        // Calendar constant: day 2 becomes 3, TUESDAY.
        fun check(day: Int, at: Calendar, daily: Boolean) {
            assertTrue(ReminderManager.setReminder(day, at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE], daily))
            val weekday = if (daily) null else day + Calendar.SUNDAY
            assertEquals(firstAfter(now, at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE], weekday),
                alarms.peekNextScheduledAlarm()!!.triggerAtTime)
            // Each setReminder replaces the previous alarm, so only one is ever armed.
            assertEquals(1, alarms.scheduledAlarms.size)
        }
        // The weekday of before, counted from 0 for Sunday.
        val today = before[Calendar.DAY_OF_WEEK] - Calendar.SUNDAY
        check(3, before, daily = true) // tomorrow
        check(3, after, daily = true) // today
        check(today, before, daily = false) // in a week
        check((today + 2) % 7, after, daily = false) // in two days

        // a weekly reminder needs a weekday; the one set stays
        assertFalse(ReminderManager.setReminder(-1, 8, 0, false))
        assertEquals((today + 2) % 7, AppPreferences.getReminderDay())

        // after a reboot the alarm is armed again, with no notification
        app.getSystemService(AlarmManager::class.java)!!.cancel(alarms.peekNextScheduledAlarm()!!.operation!!)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // Runs the boot receiver's work on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, alarms.scheduledAlarms.size)
        // Re-arming after boot must not post a notification.
        assertTrue(notifications.allNotifications.isEmpty())
    }

    /** The first whole minute after [now] at [hour]:[minute] (on [weekday] when given). */
    private fun firstAfter(now: Long, hour: Int, minute: Int, weekday: Int?): Long {
        // Seconds and milliseconds are zeroed so that every candidate falls on a whole minute.
        val c = Calendar.getInstance().apply {
            timeInMillis = now
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // The do-while adds a minute before its first test, so a now of exactly hour:minute:00
        // gives the next day (or the next week on a weekday) and never now itself; a weekly search
        // ends within 7 × 24 × 60 steps.
        do c.add(Calendar.MINUTE, 1)
        while (c[Calendar.HOUR_OF_DAY] != hour || c[Calendar.MINUTE] != minute ||
            (weekday != null && c[Calendar.DAY_OF_WEEK] != weekday))
        return c.timeInMillis
    }
}
