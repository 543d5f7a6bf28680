package com.app.player

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.TestBackend
import com.app.TestUsers
import com.app.features.database.HarmonyDatabase
import com.app.features.model.SessionItem
import com.app.features.service.player.PlaySessionService
import com.app.features.util.AppPreferences
import com.app.features.util.NavDrawerManager
import com.app.features.util.PaymentManager
import com.app.features.util.TopBarManager
import com.app.features.view.activity.MainActivity
import com.app.features.view.composables.destinations.PlayerDestination
import com.app.features.view.composables.screens.playSession
import com.app.features.viewModel.PlayerViewModel
import com.app.features.viewModel.SessionsViewModel
import com.app.waitForText
import com.google.android.exoplayer2.analytics.PlaybackStatsListener
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.math.abs

@RunWith(AndroidJUnit4::class)
class PlayerTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server get() = TestBackend.server
    private lateinit var service: PlaySessionService
    private lateinit var main: ActivityScenario<MainActivity>
    private val stats = PlaybackStatsListener(false, null)

    @Before
    fun setUp() {
        TestBackend.server
        AppPreferences.init(app)
        // Robolectric starts no service for bindService: the real service is made here and handed to the binding.
        service = Robolectric.buildService(PlaySessionService::class.java).create().get()
        service.exoPlayer.addAnalyticsListener(stats)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlaySessionService::class.java), service.onBind(null))
    }

    /** Sessions of the backend's catalogue, as the app's SessionItem. */
    private fun sessions(vararg ids: Int): List<SessionItem> {
        val all = TestUsers.post("sessions/catalogue", mapOf("appName" to "harmony"))["categories"].asJsonArray
            .flatMap { c -> c.asJsonObject["sessions"].asJsonArray.map { it.asJsonObject } }
        return ids.map { id ->
            all.first { it["id"].asInt == id }.let {
                SessionItem(id, it["free"].asBoolean, it["audio_file_url"].asString, it["name"].asString, it["category"].asString,
                    it["image_url"].asString, it["duration"].asFloat, it["info"].takeUnless { i -> i.isJsonNull }?.asString)
            }
        }
    }

    private fun launchMain() {
        main = ActivityScenario.launch(MainActivity::class.java)
        rule.waitUntil(15_000) { NavDrawerManager.navigator != null }
    }

    /** Plays [queue] as the playlists screen does: the queue to the view model, then the Player. */
    private fun openPlayer(queue: List<SessionItem>) = main.onActivity {
        ViewModelProvider(it)[PlayerViewModel::class.java].setPlaylistToPlay(queue)
        NavDrawerManager.navigator!!.navigate(PlayerDestination(1, 0))
    }

    /**
     * Moves the clock on in steps of [stepMs] (ExoPlayer's thread plays on it; Robolectric's audio track takes the audio at
     * once, so a session lasts a step or two), lets ExoPlayer's thread finish the step, and runs the main looper (use cases
     * answer there, and the player's state of that step reaches it: a state that lasts one step is not missed), until [done].
     */
    private fun runUntil(timeout: Long = 30_000, stepMs: Long = 1000, done: () -> Boolean) = rule.waitUntil(timeout) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(stepMs))
        Thread.sleep(30)
        shadowOf(service.exoPlayer.playbackLooper).idle()
        shadowOf(Looper.getMainLooper()).idle()
        done()
    }

    private fun playedSeconds() = (stats.combinedPlaybackStats.totalPlayTimeMs / 1000).toInt()

    @Test
    fun aQueuePlaysToTheEndAndItsListensAndSecondsReachTheServer() {
        val email = "player-queue@example.com"
        TestUsers.loggedIn(email)
        launchMain()
        openPlayer(sessions(201, 202))
        rule.waitForText("First steps")
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("First steps", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(listOf("Previous", "Play", "Pause", "Next"), notification.actions.map { it.title.toString() })

        runUntil { service.isPlaylistComplete && server.listensOf(email).size == 2 }
        assertEquals(listOf(201, 202), server.listensOf(email).map { it["sessionId"] })
        assertEquals(listOf(100, 100), server.listensOf(email).map { it["percent"] })
        // The seconds played, sent once per session end (not the running total again).
        runUntil { server.userCounters(email)!!["seconds"] == playedSeconds() }
        assertEquals(2, server.userCounters(email)!!["sessions"])
        // The first counted listen reached the "First session" achievement, shown as a notification.
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertTrue(notifications.any { it.extras.getString(Notification.EXTRA_TITLE) == "First session" })

        // Back stops and unbinds the service and returns to the dashboard.
        main.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitUntil(5_000) { rule.onAllNodesWithText("1x").fetchSemanticsNodes().isEmpty() }
        assertEquals(PlaySessionService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertTrue(shadowOf(app).unboundServiceConnections.isNotEmpty())
    }

    @Test
    fun lockedSessionsOpenThePaywallAndTheServiceSkipsThemWhileTheIntroAlwaysPlays() {
        launchMain()
        var player: PlayerViewModel? = null
        main.onActivity {
            player = ViewModelProvider(it)[PlayerViewModel::class.java]
            it.lifecycleScope.launch { playSession(sessions(203)[0], NavDrawerManager.navigator!!, player!!) }
        }
        rule.waitUntil(5_000) { PaymentManager.paymentSheetState.visible }
        assertTrue(player!!.playlist.isEmpty())
        main.onActivity { it.lifecycleScope.launch { PaymentManager.closePaymentSheet() } }
        rule.waitUntil(5_000) { !PaymentManager.paymentSheetState.visible }

        // In a queue the intro plays from the app's own file even when marked locked; a locked session is skipped.
        val (intro, locked, free) = sessions(216, 203, 201)
        openPlayer(listOf(intro.copy(free = false), locked, free))
        rule.waitForText("Introduction")
        assertEquals("android.resource://${app.packageName}/raw/intro", service.exoPlayer.currentMediaItem!!.localConfiguration!!.uri.toString())
        runUntil { service.currentSession.id == 201 }
        assertEquals("Session skipped. Not unlocked.", ShadowToast.getTextOfLatestToast())
        rule.waitForText("First steps")
    }

    @Test
    fun aListenThatCannotBeSentIsKeptAndUploadedLater() {
        val email = "player-offline@example.com"
        TestUsers.loggedIn(email)
        launchMain()
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val connectivity = shadowOf(manager)
        val network = manager.activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        openPlayer(sessions(209))
        runUntil { service.isPlaylistComplete }
        runUntil { HarmonyDatabase(app).getOfflineListens().isNotEmpty() && HarmonyDatabase(app).getOfflineSeconds().isNotEmpty() }
        assertTrue(server.listensOf(email).isEmpty())

        connectivity.setActiveNetworkInfo(network)
        main.onActivity { ViewModelProvider(it)[SessionsViewModel::class.java].uploadOfflineSessionsAndSeconds() }
        runUntil { server.listensOf(email).map { it["sessionId"] } == listOf(209) && server.userCounters(email)!!["seconds"] == playedSeconds() }
    }

    @Test
    fun aGuestFinishesASessionRecordingItOnlyOnTheDevice() {
        launchMain()
        openPlayer(sessions(209))
        runUntil { service.isPlaylistComplete }
        val db = HarmonyDatabase(app)
        runUntil { db.getUnsyncedActivities().any { it.sessionItem.id == 209 && it.percentListened == 100 } }
        assertTrue(db.getOfflineListens().isEmpty() && db.getOfflineSeconds().isEmpty())
    }

    @Test
    fun aQueueStartedFromNextReportsAndSavesEachSessionOnce() {
        val ended = mutableListOf<Int?>()
        val saved = mutableListOf<Pair<Int?, Int>>()
        service.initListener(object : PlaySessionService.PlayerListener {
            override fun onSessionEnded(session: SessionItem) { ended += session.id }
            override fun onSaveSessionActivity(session: SessionItem, currentProgress: Int) { saved += session.id to currentProgress }
        })
        service.initSessionsList(sessions(209, 201), 1)
        service.initStartSessionIndex(-1) // nothing has played yet
        service.playNextSession()
        runUntil { service.isPlaylistComplete }
        assertEquals(listOf(209, 201), ended)
        assertEquals(listOf(209 to 100, 201 to 100), saved)
    }

    @Test
    fun playbackGoesOnWhenTheLastClientUnbinds() {
        launchMain()
        openPlayer(sessions(209))
        runUntil(stepMs = 10) { service.exoPlayer.currentMediaItem != null } // the session is on its way
        service.onUnbind(Intent(app, PlaySessionService::class.java)) // as the system does when the screen unbinds
        runUntil { service.isPlaylistComplete }
    }

    @Test
    fun theControlsAndTheTopBarActOnTheService() {
        launchMain()
        // 205 lasts 20 min: the audio track takes what is loaded (~1 min) per playback step.
        openPlayer(sessions(205, 202))
        // The controls' row, left to right: repeat, previous, play/pause, next, add to playlist. Their clicks run
        // at once (a compose action would first idle, moving the clock: the player may then be buffering again).
        val y = rule.onNodeWithText("1x").fetchSemanticsNode().boundsInRoot.center.y
        val taps = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().filter { abs(it.boundsInRoot.center.y - y) < 5 && it.boundsInRoot.width < it.boundsInRoot.height * 1.5f }
            .sortedBy { it.boundsInRoot.left }.map { it.config[SemanticsActions.OnClick].action!! }
        fun tap(i: Int) = taps[i]()
        runUntil(stepMs = 10) { service.isPlaying() }
        tap(2)
        assertFalse(service.exoPlayer.playWhenReady)
        tap(2)
        assertTrue(service.exoPlayer.playWhenReady)
        tap(2)
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(30f) }
        assertEquals(30_000L, service.exoPlayer.currentPosition)
        // Paused on 205: a tap on the counter adds a pass of the queue; past 30 it comes back to 1.
        tap(0)
        rule.waitForText("2x")
        assertEquals(4, service.sessionsList.size)
        main.onActivity { ViewModelProvider(it)[PlayerViewModel::class.java].repeatTimes.intValue = 30 }
        tap(0)
        rule.waitForText("1x")
        assertEquals(2, service.sessionsList.size)
        // The top bar's share and info run the Player's actions for the playing session.
        var shared: Intent? = null
        main.onActivity { TopBarManager.onRightIconClick(); shared = shadowOf(it).nextStartedActivity }
        assertTrue(shared!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Soft breathing"))
        main.onActivity { TopBarManager.onInfoClick() }
        rule.waitForText("A slow breathing exercise.")
        tap(3)
        assertEquals(202, service.currentSession.id)
        tap(1)
        assertEquals(205, service.currentSession.id)
        main.close()
    }
}
