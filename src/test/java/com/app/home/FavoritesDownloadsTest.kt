/*
 * Robolectric tests for favourites and downloads as seen from the sessions list, the profile and
 * the player. launchMain opens MainActivity for a given e-mail or for null, with an optional block
 * that runs before the launch; @After closes the launch with closeLaunched. Favourites are checked
 * against TestBackend.server, and downloads against the file in playerService's storage, the
 * AppPreferences flag and the SessionsViewModel's DownloadStatus. Waits go through waitFor with
 * long timeouts, because the server calls, file writes and sheet animations all finish
 * asynchronously.
 */
package com.app.home

import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.lifecycleScope
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.TestBackend
import com.app.TestUsers
import com.app.features.model.SessionItem
import com.app.features.util.AppPreferences
import com.app.features.util.DownloadStatus
import com.app.features.view.activity.StartActivity
import com.app.features.viewModel.PlayerViewModel
import com.app.features.viewModel.ProfileViewModel
import com.app.features.viewModel.SessionsViewModel
import com.app.waitForText
import com.app.vm
import com.app.reminders.waitFor
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(AndroidJUnit4::class)
class FavoritesDownloadsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun close() = closeLaunched()

    /**
     * Waits for the bottom tab before clicking it, and then for the first row so the list is known
     * to be loaded.
     */
    private fun openSessions() {
        rule.waitForText("Sessions")
        rule.onNodeWithText("Sessions").performClick()
        rule.waitForText("First steps")
    }

    @Test
    fun favoritesFromTheRowAndTheActivitySheetPlayFromTheFavoritesTab() {
        val email = "home-favorites@example.com"
        val main = launchMain(email) {
            // The listen date is sent in this format. One complete listen of session 202 makes it
            // appear under the profile's activity, where it is favourited later.
            val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
            TestUsers.post("sessions/202/listened", mapOf("email" to email, "password" to "secret1", "appName" to "harmony", "listenDate" to now, "percent" to 100))
        }
        // A lambda, so each wait below reads the server's current favourites again.
        val favorites = { TestBackend.server.favoritesOf(email) }
        openSessions()
        rule.tapRowButton("First steps", "Add")
        rule.waitFor(20_000) { favorites() == listOf(201) }
        // The server confirms first, then the row's button turns from Add into Remove.
        rule.waitFor(20_000) { rule.onAllNodes(rowButton("First steps", "Remove")).fetchSemanticsNodes().isNotEmpty() }

        rule.onNodeWithText("Profile").performClick()
        rule.waitForText("Drifting off")
        // The row's "⋮" button opens the activity sheet, which offers the favourite toggle.
        rule.tapRowButton("Drifting off", "⋮")
        rule.waitForText("Add to favorites")
        rule.onNodeWithText("Add to favorites").performClick()
        // The server keeps favourites in the order they were added: 201 from the row, then 202
        // from the sheet.
        rule.waitFor(20_000) { favorites() == listOf(201, 202) }
        rule.waitForText("Remove from favorites")
        val profile = main.vm<ProfileViewModel>()
        main.onActivity { it.lifecycleScope.launch { profile.bottomSheetState.collapse() } }
        rule.waitFor(20_000) { !profile.bottomSheetState.visible }

        // The profile's second tab, index 1, is the favourites list.
        rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))[1].performClick()
        rule.waitForText("First steps")
        rule.onNodeWithText("First steps").performClick()
        rule.waitForText("1x")
        // Playing from the favourites tab queues only the session that was tapped.
        assertEquals(listOf(201), main.vm<PlayerViewModel>().playlist.map { it.id })
    }

    @Test
    fun aGuestIsAskedToLogInForFavorites() {
        val main = launchMain(null)
        openSessions()
        rule.tapRowButton("First steps", "Add")
        rule.waitForText("Log in to add sessions to your favorites.")
        // The refused favourite leaves nothing in the view model either.
        assertTrue(main.vm<SessionsViewModel>().favoriteSessions.value.isEmpty())
        rule.onNodeWithText("Log in").performClick()
        // The Log in button starts StartActivity, read from the shadow of MainActivity.
        main.onActivity { assertEquals(StartActivity::class.java.name, shadowOf(it).nextStartedActivity.component!!.className) }

        rule.onNodeWithText("Profile").performClick()
        rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))[1].performClick()
        rule.waitForText("Log in to see your favorite sessions.")
    }

    @Test
    fun downloadPlaysFromTheFileAndIsRemoved() {
        val main = launchMain(null)
        // The download is stored in playerService's private files under the session id, for
        // example "201".
        val file = playerService.getFileStreamPath("201")
        openSessions()
        rule.tapRowButton("First steps", "Download")
        // After a finished download the row's button reads Free space.
        rule.waitFor(20_000) { rule.onAllNodes(rowButton("First steps", "Free space")).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(file.length() > 0 && AppPreferences.getIsFileDownloaded(201))

        rule.tapRowButton("First steps", "Free space")
        rule.waitForText("Delete session")
        rule.onNodeWithText("Delete").performClick()
        // Delete removes both the file and the downloaded flag.
        rule.waitFor(20_000) { !file.exists() && !AppPreferences.getIsFileDownloaded(201) }
        rule.waitFor(20_000) { rule.onAllNodes(rowButton("First steps", "Download")).fetchSemanticsNodes().isNotEmpty() }

        rule.tapRowButton("First steps", "Download")
        rule.waitFor(20_000) { AppPreferences.getIsFileDownloaded(201) }
        rule.onNodeWithText("First steps", useUnmergedTree = true).performClick()
        rule.waitForText("1x")
        // The player is given the local file's URI, not the remote address.
        rule.waitFor(20_000) { playerService.exoPlayer.currentMediaItem?.localConfiguration?.uri == Uri.fromFile(file) }
    }

    @Test
    fun downloadStatesRunFromProgressToDoneOrBackToInitial() {
        val main = launchMain(null)
        val sessions = main.vm<SessionsViewModel>()
        // 209 has audio on the server. 299 is given a URL in the same form that leads to no audio.
        val good = SessionItem(id = 209, free = true, audioFileUrl = TestBackend.server.url() + "audio/209.wav")
        val bad = SessionItem(id = 299, free = true, audioFileUrl = TestBackend.server.url() + "audio/299.wav")
        assertEquals(DownloadStatus.Initial, sessions.downloadStatus(good))
        main.onActivity { sessions.downloadSession(it, good); sessions.downloadSession(it, bad) }
        // As soon as a download starts, its status reads Downloading(0).
        assertEquals(DownloadStatus.Downloading(0), sessions.downloadStatus(bad))
        // No such audio: back to Initial, nothing kept.
        rule.waitFor(20_000) { sessions.downloadStatus(good) == DownloadStatus.Downloaded && sessions.downloadStatus(bad) == DownloadStatus.Initial }
        assertFalse(AppPreferences.getIsFileDownloaded(299) || playerService.getFileStreamPath("299").exists())

        main.close() // a later start knows the download from AppPreferences
        // A new launch reads Downloaded for 209 without downloading it again.
        assertEquals(DownloadStatus.Downloaded, launchMain(null).vm<SessionsViewModel>().downloadStatus(good))
    }
}
