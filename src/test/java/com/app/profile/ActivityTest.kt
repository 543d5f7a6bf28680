/*
 * Tests the activity history page (profile page 0). It covers uploading queued offline listens on
 * entry, the premium gate when a row is replayed, merging unsynced local rows with the server's
 * rows until the reload icon uploads them, and paging with a streak-freeze row. Each test seeds
 * server listens, local database rows or both, then openActivities taps the Profile tab and
 * settles until syncing stops and a list or the reload state is present. Assertions check
 * ActivityViewModel, PlayerViewModel, the test server's recorded listens and the text on screen.
 * settle is used instead of idle waits because the reload icon spins during uploads.
 */
package com.app.profile

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.TestBackend
import com.app.features.database.HarmonyDatabase
import com.app.features.model.ActivitySessionItem
import com.app.features.model.OfflineSessionListened
import com.app.features.model.SessionItem
import com.app.features.util.Constants
import com.app.features.util.PaymentManager
import com.app.features.viewModel.ActivityViewModel
import com.app.features.viewModel.PlayerViewModel
import com.app.waitForText
import com.app.vm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

/** The activity history (profile page 0). */
@RunWith(AndroidJUnit4::class)
class ActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun close() = rule.closeLaunched()

    /**
     * The time is the day plus 10:00:00, the same time listen sends to the server, so offline and
     * server rows format alike on screen.
     */
    private fun offlineListen(email: String, id: Int, day: String) =
        OfflineSessionListened("$day 10:00:00", "100", 1, "harmony", email, "secret1", id)

    /** Taps the header's reload icon (it has no label: the far end of the "Activity" row). */
    private fun tapReload() {
        // The tap lands at the vertical centre of the "Activity" header and 25dp in from the
        // root's right edge, where the icon is expected to sit.
        val y = rule.onNodeWithText("Activity").fetchSemanticsNode().boundsInRoot.center.y
        rule.onRoot().performTouchInput { click(Offset(width - 25.dp.toPx(), y)) }
    }

    @Test
    fun entryUploadsOfflineListensThenRowsReplayBehindThePremiumGate() {
        val email = "activity-flow@example.com"
        val main = launchMain(email) {
            listen(email, 202, "2024-05-02", 40)
            // The queued listen is inserted before launch, so opening the page uploads it.
            HarmonyDatabase(app).insertOfflineListen(offlineListen(email, 203, "2024-05-03"))
        }
        rule.openActivities(main)
        // One listen was posted directly and one was uploaded from the queue, giving 2 on the
        // server.
        assertEquals(2, TestBackend.server.listensOf(email).size)
        // The uploaded listen is listed first, as the newer row.
        rule.waitForText("03 May 2024, 10:00  |  100% Listened")
        rule.waitForText("02 May 2024, 10:00  |  40% Listened")
        rule.onNodeWithText("Deep night rest").performClick() // locked: the paywall, nothing queued
        rule.settle { PaymentManager.paymentSheetState.visible }
        assertTrue(main.vm<PlayerViewModel>().playlist.isEmpty())
        rule.closePaymentSheet(main)
        rule.onNodeWithText("Drifting off").performClick()
        // The unlocked row replays: the player's playlist becomes session 202 alone.
        rule.settle { main.vm<PlayerViewModel>().playlist.map { it.id } == listOf(202) }
    }

    @Test
    fun unsyncedRowsMergeWithTheServersUntilTheReloadIconUploadsThem() {
        val email = "activity-merge@example.com"
        val main = launchMain(email) { listen(email, 202, "2024-05-02", 40) }
        rule.openActivities(main)
        // Played offline afterwards: the local row and the queued listen.
        val played = Constants.activityTimeFormat.parse("04 May 2024, 10:00")!!.time
        HarmonyDatabase(app).run {
            // synced = false marks the row as local only. Together with the queued listen, this is
            // the state left by playing while offline.
            insertActivity(ActivitySessionItem(SessionItem(id = 205, audioFileName = "Soft breathing"), played, 100, synced = false))
            insertOfflineListen(offlineListen(email, 205, "2024-05-04"))
        }
        // A 900px downward swipe over 400ms from the list's top triggers a refresh, which merges
        // the local row with the server's rows.
        rule.onNodeWithText("02 May 2024, 10:00  |  40% Listened").performTouchInput { swipeDown(top, top + 900f, 400) }
        // The flags [false, true] mean the newer local row is listed above the server's synced
        // row.
        rule.settle { main.vm<ActivityViewModel>().activityList.value!!.map { it.synced } == listOf(false, true) }
        rule.waitForText("04 May 2024, 10:00  |  Not synced")
        online(false)
        // Offline, the reload fails with a toast and nothing is uploaded.
        tapReload()
        rule.settle { ShadowToast.getTextOfLatestToast() == "Connection error. Please check your internet connection." }
        online(true)
        tapReload()
        // Online, the reload uploads the queued listen, giving 2 server listens with every row
        // marked as synced.
        rule.settle { TestBackend.server.listensOf(email).size == 2 && main.vm<ActivityViewModel>().activityList.value!!.all { it.synced } }
        rule.waitForText("04 May 2024, 10:00  |  100% Listened")
    }

    @Test
    fun pagesOnScrollAndShowsTheStreakFreezeRow() {
        val email = "activity-pages@example.com"
        // 7 days in a row earn a streak freeze; skipping May 8 uses it (a streak row on May 8).
        val days = (1..7) + (9..22)
        val main = launchMain(email) { days.forEach { listen(email, 201, "2024-05-%02d".format(it)) } }
        rule.openActivities(main)
        val vm = main.vm<ActivityViewModel>()
        // The first page holds 20 of the rows.
        assertEquals(20, vm.activityList.value!!.size)
        // Scrolling to index 19, the last loaded row, triggers loading the next page.
        rule.onNode(verticalList).performScrollToIndex(19)
        // The full list has 22 rows: 21 listens plus one streak-freeze row.
        rule.settle { vm.activityList.value!!.size == 22 && !vm.state.isLoading }
        assertTrue(vm.state.endReached)
        rule.onNode(verticalList).performScrollToNode(hasText("01 May 2024, 10:00  |  100% Listened"))
        // The freeze row is dated on the skipped day, so the test scrolls to that day's text.
        rule.onNode(verticalList).performScrollToNode(hasText("08 May 2024"))
        rule.waitForText("Streak Freeze used")
    }
}
