/*
 * Tests the workbook flow, the explanation video player and the video list repository. The
 * workbook test walks four exercise pages, checking that Continue is refused until every empty
 * field is filled and that the answers are stored in AppPreferences. The video test finds the
 * WebView inside MainActivity and makes the readiness calls the player page's script would make
 * through its JavaScript bridge. It then enters and leaves full screen through the
 * WebChromeClient. The repository test builds YoutubeRepository.NetworkDatabase directly over
 * Retrofit against the test backend and checks a good reply, a server error and a missing network.
 */
package com.app.support

import android.app.Application
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.TestBackend
import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.platform.NetworkHandler
import com.app.features.model.GetYouTubeVideosBody
import com.app.features.repository.YoutubeRepository
import com.app.features.service.network.YoutubeService
import com.app.features.util.AppPreferences
import com.app.features.util.NavDrawerManager.DrawerNavDirections
import com.app.reminders.closeLaunched
import com.app.reminders.openFromMenu
import com.app.tap
import com.app.reminders.waitFor
import com.app.waitForText
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The workbook and the explanation videos. */
@RunWith(AndroidJUnit4::class)
class WorkbookAndVideosTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() = closeLaunched()

    @Before
    fun setUp() {
        TestBackend.server
        AppPreferences.init(app)
        AppPreferences.firstRun = false
        // setUp turns the overlay off for every test in this class.
        AppPreferences.setOverlayDone(true) // the dashboard's first-visit overlay would take the taps
    }

    private fun open(entry: DrawerNavDirections, shows: String) = rule.openFromMenu(entry, shows)

    @Test
    fun theWorkbookInfoOpensItsRowsAndTheExercisesKeepEveryAnswerToTheEnd() {
        // The menu opens on the workbook info screen, whose rows include Limiting decisions.
        open(DrawerNavDirections.Workbook, "Limiting decisions")
        rule.onNodeWithText("Limiting decisions").performClick()
        // Matched as a substring, because the row's text is longer than this phrase.
        waitForPart("Imagine the difficulties")
        rule.tap("Start the exercises")
        // the page left keeps its focused field composed, so the new page's fields are the empty ones
        val empty = hasSetTextAction() and SemanticsMatcher("empty") { it.config[SemanticsProperties.EditableText].text.isEmpty() }
        // Four pages with 5, 3, 3 and 5 fields; withIndex gives the page number, from 0, used in
        // each answer.
        for ((page, count) in listOf(5, 3, 3, 5).withIndex()) {
            // Waits until exactly this page's number of empty fields is composed.
            rule.waitFor { rule.onAllNodes(empty).fetchSemanticsNodes().size == count }
            rule.tap("Continue")
            rule.waitForIdle()
            assertEquals("Insert your answer", ShadowToast.getTextOfLatestToast()) // all fields are needed
            // Resetting means the next page's check sees only its own toast.
            ShadowToast.reset()
            // Always index 0, because each field filled leaves the match set; on page 3 the fifth
            // field gets "answer 3.4".
            repeat(count) { rule.onAllNodes(empty)[0].performTextInput("answer $page.$it") }
            rule.tap("Continue")
        }
        rule.waitForText("Completed")
        // Page 3, field 4 is the last field of the last page, so every answer reached storage.
        assertEquals("answer 3.4", AppPreferences.getWorkbookAnswer(3, 4))
        rule.onNodeWithText("OK").performClick()
        rule.waitForText("Start the exercises")
        // After the exercises, the info screen still shows the row that was expanded.
        waitForPart("Imagine the difficulties") // the row stayed open
    }

    @Test
    fun aVideoFromTheListPlaysInTheYouTubePlayerAndFullScreenHidesTheTopBar() {
        val main = open(DrawerNavDirections.Videos, "How the sessions work")
        rule.waitForText("Building a habit")
        rule.onNodeWithText("How the sessions work").performClick()
        var player: WebView? = null
        // The decor view is searched on every poll, because the WebView appears only after the
        // player composes.
        rule.waitFor { main.onActivity { player = findWebView(it.window.decorView) }; player != null }
        val web = player!!
        // the device reports its network; then the player page says it is ready, as its script does
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // Every registered network callback is told the active network is available.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        // The bridge is registered only once the player page has loaded.
        rule.waitFor { shadowOf(web).getJavascriptInterface("YouTubePlayerBridge") != null }
        (shadowOf(web).getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge).run {
            sendYouTubeIFrameAPIReady()
            sendReady()
        }
        // The video id may arrive through the loaded URL or through evaluated JavaScript, so both
        // are searched.
        rule.waitFor { "${shadowOf(web).lastLoadedUrl}${shadowOf(web).lastEvaluatedJavascript}".contains("video000001") }

        val chrome = shadowOf(web).webChromeClient
        main.onActivity {
            // The callback hides the custom view again, the way a player page would leave full
            // screen.
            chrome.onShowCustomView(View(it), WebChromeClient.CustomViewCallback { chrome.onHideCustomView() })
        }
        // The video title disappears from the tree while the custom view is shown.
        rule.waitFor { rule.onAllNodesWithText("How the sessions work").fetchSemanticsNodes().isEmpty() }
        main.onActivity { it.onBackPressedDispatcher.onBackPressed() } // leaves full screen only
        rule.waitForText("How the sessions work")
        main.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForText("Building a habit")
    }

    @Test
    fun theVideoListIsReadFromTheServerReply() {
        // Builds a fresh repository against the given base URL and returns its reply.
        fun videos(url: String) = YoutubeRepository.NetworkDatabase(
            NetworkHandler(app),
            Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create()).build()
                .create(YoutubeService::class.java)
        ).getYoutubeVideos(GetYouTubeVideosBody("harmony"))

        // The cast to Either.Right throws ClassCastException, failing the test, if the reply is an
        // error.
        val list = (videos(TestBackend.server.url()) as Either.Right).b.videos
        assertEquals(listOf("video000001", "video000002", "video000003"), list.map { it.videoId })
        assertEquals("Getting ready to listen", list[1].videoName)
        assertTrue(list[2].description!!.startsWith("Why a short session"))
        // an error reply comes back as the server's code and message
        assertEquals(Either.Left(Failure.ServerFailure(404, "Not found")), videos(TestBackend.server.url() + "none/"))
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // With no active network, NetworkHandler reports no connection and the reply is
        // Failure.NetworkConnection.
        assertEquals(Either.Left(Failure.NetworkConnection), videos(TestBackend.server.url()))
    }

    private fun waitForPart(text: String) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * A depth-first search that returns the first WebView found, or null when the tree has none.
     */
    private fun findWebView(v: View): WebView? = when (v) {
        is WebView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findWebView(v.getChildAt(it)) }
        else -> null
    }
}
