/*
 * Checks playlists end to end through MainActivity against the test backend. After each UI step,
 * the test waits until the server's playlists and the local HarmonyDatabase hold the same names
 * with sessions in the same order. Each test logs in its own user (or stays a guest), may seed
 * server playlists over the HTTP API, opens the Playlists tab and drives its screens. A new
 * signed-in user's first-use playlists, Sleep and Relax, are made in the background, so
 * openPlaylistsTab waits for them before the test edits anything. close shuts the launched
 * scenario after each test.
 */
package com.app.playlists

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.TestBackend
import com.app.TestUsers
import com.app.features.database.HarmonyDatabase
import com.app.features.model.toSessionItem
import com.app.features.util.AppPreferences
import com.app.features.util.NavDrawerManager
import com.app.features.view.activity.MainActivity
import com.app.features.view.activity.StartActivity
import com.app.features.view.composables.destinations.PlaylistAddDestination
import com.app.features.viewModel.PlayerViewModel
import com.app.until
import com.app.waitForText
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class PlaylistsTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * lazy, so the database is opened on a test's first use, after Robolectric has set up the
     * application context.
     */
    private val db by lazy { HarmonyDatabase(ApplicationProvider.getApplicationContext()) }
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun backend() {
        // Reading the property forces TestBackend's initialization before each test.
        TestBackend.server
    }

    @After
    fun close() {
        // A test can fail before opening the tab, which leaves scenario unset.
        if (::scenario.isInitialized) scenario.close()
    }

    /**
     * Sleep and Relax, both empty, as the first-use playlists every new signed-in user gets.
     */
    private val defaults = mapOf("Sleep" to emptyList<Int>(), "Relax" to emptyList())

    private fun server(email: String) = TestBackend.server.playlistsOf(email)

    /** The local database's playlists: name -> session ids in the order of their order numbers. */
    private fun local() = db.getPlaylists()
        .associate { p -> p.playlistItem.name to p.sessionItems.sortedBy { it.orderInPlaylist }.map { it.sessionItem.id } }
        .takeIf { db.getPlaylists().all { p -> p.sessionItems.map { it.orderInPlaylist }.toSet().size == p.sessionItems.size } }

    /**
     * The println in finally runs whether or not the wait times out, so a failing test's log shows
     * both stores.
     */
    private fun inStep(email: String, expected: Map<String, List<Int>>) {
        // waitForIdle runs the main looper, where the app's use cases deliver their results.
        try { rule.until(20_000) { server(email) == expected && local() == expected } }
        finally { println("server=${server(email)} local=${local()}") }
    }

    /** Only the "Evening" playlist (the defaults are created meanwhile and checked elsewhere). */
    private fun eveningInStep(email: String, ids: List<Int>) {
        // Only "Evening" is compared; the safe call keeps a null local() failing the comparison
        // instead of throwing.
        try { rule.until(20_000) { server(email)["Evening"] == ids && local()?.get("Evening") == ids } }
        finally { println("server=${server(email)} local=${local()} rows=${db.getPlaylists().map { p -> p.sessionItems.map { it.id to it.orderInPlaylist } }}") }
    }

    /** A playlist on the server with these sessions, as another device of the user would have made it. */
    private fun seed(email: String, name: String, vararg sessionIds: Int) {
        // The returned id addresses the add-session calls, one per session in argument order,
        // which gives the server's order.
        val id = TestUsers.post("playlists/create", mapOf("email" to email, "password" to "secret1", "name" to name))["id"].asLong
        sessionIds.forEach {
            TestUsers.post("playlists/add-session", mapOf("email" to email, "password" to "secret1", "playlistId" to id, "sessionId" to it))
        }
    }

    private fun openPlaylistsTab() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText("Playlists")
        // The tab's top edge: under Robolectric the nav-bar gradient lies over the tab's lower part.
        rule.onAllNodesWithText("Playlists").onLast().performTouchInput { click(Offset(centerX, 10f)) }
        // A signed-in user's first-use playlists are made in the background: the test goes on once they are,
        // so that their syncs neither overlap its edits nor end in the next test.
        if (!AppPreferences.isUserLogged) return
        // Waits for the app's flag that the defaults were inserted; a guest skips this wait
        // through the return above.
        rule.until(20_000) { AppPreferences.firstUsePlaylistsInserted }
        rule.waitForText("Relax")
    }

    private fun tap(text: String) = rule.onNodeWithText(text).performClick()

    /**
     * Matches the icon by content description inside any ancestor whose text contains the row's
     * name, so each row's own icon is chosen.
     */
    private fun rowIcon(row: String, icon: String): SemanticsNodeInteraction =
        rule.onNode(hasContentDescription(icon) and hasAnyAncestor(hasText(row, substring = true)))

    private fun typeName(name: String) {
        // Takes the dialog's single text field; replacement drops any earlier text.
        rule.onNode(hasSetTextAction()).performTextReplacement(name)
        tap("Confirm")
    }

    /**
     * showedToast looks at every toast shown so far, not only the latest, so an earlier toast with
     * the same text would also pass.
     */
    private fun toastIs(text: String) = rule.until(20_000) { ShadowToast.showedToast(text) }

    @Test
    fun tabCreatesDefaultsOnceAndNewPlaylistsWithCheckedNames() {
        val email = "pl-tab@example.com"
        TestUsers.loggedIn(email)
        openPlaylistsTab()
        inStep(email, mapOf("Sleep" to emptyList(), "Relax" to emptyList()))

        rule.onNodeWithContentDescription("Add").performClick()
        rule.waitForText("New playlist")
        typeName("Morning")
        rule.waitForText("Morning")
        val three = mapOf("Sleep" to emptyList<Int>(), "Relax" to emptyList(), "Morning" to emptyList())
        inStep(email, three)
        rule.waitForText("Morning")

        rule.onNodeWithContentDescription("Add").performClick()
        typeName("Morning")
        toastIs("A playlist with this name already exists.")
        rule.onNodeWithContentDescription("Add").performClick()
        // A name of one space is refused like an empty one.
        typeName(" ")
        toastIs("The playlist name is required")

        // Opening the tab again creates no second set of defaults.
        scenario.close()
        openPlaylistsTab()
        rule.waitForText("Morning")
        // This wait is meant to time out: it only gives a second set of defaults time to appear
        // before inStep checks for exactly three playlists.
        runCatching { rule.waitUntil(2_000) { server(email).size > 3 } }
        inStep(email, three)
    }

    @Test
    fun playingAPlaylistNeedsAFreeSessionWithoutSubscription() {
        val email = "pl-play@example.com"
        TestUsers.loggedIn(email)
        seed(email, "Locked", 203)
        seed(email, "Mixed", 203, 202)
        seed(email, "Nothing")
        openPlaylistsTab()
        rule.waitForText("Mixed")
        rowIcon("Nothing", "Play").performClick()
        toastIs("This playlist is empty.")
        rowIcon("Locked", "Play").performClick()
        toastIs("There are no free sessions in this playlist.")
        // Mixed holds a free session (202), so it plays; the locked 203 stays in the queue and the
        // order is kept.
        rowIcon("Mixed", "Play").performClick()
        rule.waitUntil(10_000) {
            var ids: List<Int?> = emptyList()
            // onActivity runs synchronously, so ids holds the view model's queue before the
            // comparison.
            scenario.onActivity { ids = ViewModelProvider(it)[PlayerViewModel::class.java].playlist.map { s -> s.id } }
            ids == listOf(203, 202)
        }
    }

    @Test
    fun guestIsAskedToLogIn() {
        AppPreferences.init(ApplicationProvider.getApplicationContext())
        // Cleared credentials make this launch a guest's.
        AppPreferences.clearUserCredentials()
        openPlaylistsTab()
        rule.waitForText("Log in to create and play your playlists.")
        tap("Login")
        // nextStartedActivity returns the intent that the Login tap started.
        scenario.onActivity { assertEquals(StartActivity::class.java.name, shadowOf(it).nextStartedActivity.component!!.className) }
    }

    @Test
    fun sessionIsAddedToAndRemovedFromAChosenPlaylist() {
        val email = "pl-add@example.com"
        TestUsers.loggedIn(email)
        openPlaylistsTab()
        inStep(email, mapOf("Sleep" to emptyList(), "Relax" to emptyList()))
        // Session 205 is taken from the local catalogue and converted the way the screens pass
        // sessions.
        val session = db.getCategories().flatMap { it.sessions }.first { it.id == 205 }.toSessionItem()
        // Navigation runs through runOnUiThread, so the NavController is used on the main thread.
        val open = { rule.runOnUiThread { NavDrawerManager.navigator!!.navigate(PlaylistAddDestination(session)) } }

        open()
        rule.waitForText("Create new playlist")
        tap("Sleep")
        tap("OK")
        inStep(email, mapOf("Sleep" to listOf(205), "Relax" to emptyList()))

        open()
        rule.waitForText("1 session")
        // The reopened sheet shows Sleep holding one session; this time a tap alone takes 205 out,
        // with no OK.
        tap("Sleep")
        inStep(email, mapOf("Sleep" to emptyList(), "Relax" to emptyList()))
    }

    @Test
    fun playlistScreenReordersRemovesAddsSeveralAndPlaysInStep() {
        val email = "pl-screen@example.com"
        TestUsers.loggedIn(email)
        seed(email, "Evening", 201, 202, 205)
        openPlaylistsTab()
        rule.waitForText("Evening")
        tap("Evening")
        rule.waitForText("Soft breathing")

        tap("Edit")
        // 20 moves of 20 px lift the row 400 px, above the two rows over it, so the order becomes
        // 205, 201, 202.
        rule.onNodeWithText("Soft breathing").performTouchInput {
            down(center)
            repeat(20) { moveBy(Offset(0f, -20f)) }
            up()
        }
        tap("Save")
        eveningInStep(email, listOf(205, 201, 202))

        tap("Edit")
        rowIcon("First steps", "Remove").performClick()
        // Removing a row asks for confirmation; the removal reaches both stores before Save is
        // tapped.
        tap("Delete")
        eveningInStep(email, listOf(205, 202))
        tap("Save")

        rule.onNodeWithContentDescription("Add").performClick()
        rule.waitForText("Deep night rest")
        tap("Introduction")
        tap("Deep night rest")
        // Both sessions are appended after the existing ones in the order they were tapped.
        tap("Add")
        eveningInStep(email, listOf(205, 202, 216, 203))

        tap("Drifting off")
        // The tap hands all four sessions, in the playlist's saved order, to PlayerViewModel.
        rule.waitUntil(10_000) {
            var ids: List<Int?> = emptyList()
            scenario.onActivity { ids = ViewModelProvider(it)[PlayerViewModel::class.java].playlist.map { s -> s.id } }
            ids == listOf(205, 202, 216, 203)
        }
    }

    @Test
    fun sheetRenamesAndDeletesInBothStores() {
        val email = "pl-sheet@example.com"
        TestUsers.loggedIn(email)
        seed(email, "Evening", 201)
        openPlaylistsTab()
        rule.waitForText("Evening")
        tap("Evening")
        rule.waitForText("First steps")

        // Opens the playlist's overflow menu.
        tap("⋮")
        tap("Rename playlist")
        rule.waitForText("Please enter the playlist name")
        typeName("Night")
        // The rename keeps the playlist's session, and the defaults are untouched.
        inStep(email, defaults + ("Night" to listOf(201)))

        tap("⋮")
        tap("Delete playlist")
        tap("Delete")
        // After the delete the app returns to the list, and both stores are left with just the
        // defaults.
        rule.waitForText("Your playlists")
        inStep(email, defaults)
    }
}
