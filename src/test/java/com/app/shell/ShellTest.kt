/*
 * Drives MainActivity's shell under Robolectric: the bottom tabs, the top bar icons, the side
 * drawer, sign-out and account deletion, plus one direct call to AuthRepository.Network against a
 * bare HTTP server. launch prepares AppPreferences for a guest or a logged-in test user and starts
 * the activity. If the drawer items are still empty, it fills them through MigrationViewModel and
 * recreates the activity. Taps are aimed by screen position (tab, barIcon) rather than by content
 * description. Results are read from shared singletons such as TopBarManager.title,
 * NavDrawerManager and PaymentManager, polled with until, and tearDown closes each activity
 * through closeLaunched.
 */
package com.app.shell

import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.R
import com.app.core.functional.Either
import com.app.core.platform.NetworkHandler
import com.app.features.model.DeleteBody
import com.app.features.repository.AuthRepository
import com.app.features.service.network.UserService
import com.app.TestBackend
import com.app.TestUsers
import com.app.features.util.AppPreferences
import com.app.features.util.NavDrawerManager
import com.app.features.util.PaymentManager
import com.app.features.util.TopBarManager
import com.app.features.view.activity.MainActivity
import com.app.features.viewModel.MigrationViewModel
import com.app.reminders.closeLaunched
import com.app.reminders.launch as launchActivity
import com.app.until
import com.google.firebase.messaging.FirebaseMessaging
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The main shell (tabs, top bar, drawer) and the side menu, through the real MainActivity. */
@RunWith(AndroidJUnit4::class)
class ShellTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * The shared test backend; tests read its records of FCM tokens and user counters to see what
     * the app sent.
     */
    private val server = TestBackend.server
    /**
     * The top bar title on the Home tab, used throughout as the sign that the shell is back home.
     */
    private val home = "Relax Completely"

    @After
    fun tearDown() = closeLaunched()

    /** MainActivity for [email] (null: a guest), its menu filled from the server as Splash fills it. */
    private fun launch(email: String?): ActivityScenario<MainActivity> {
        // init has to come first, because the login and overlay writes below go through
        // AppPreferences.
        AppPreferences.init(ApplicationProvider.getApplicationContext())
        if (email != null) TestUsers.loggedIn(email)
        AppPreferences.setOverlayDone(true) // a returning user: the first-visit overlay would cover the tabs
        // NavDrawerManager is shared across tests, so each launch starts with the drawer closed.
        NavDrawerManager.closeNavDrawer()
        val main = launchActivity(MainActivity::class.java)
        // navItems outlives the activity, so only the first launch in a process fills it and later
        // launches skip this block.
        if (NavDrawerManager.navItems.value.isEmpty()) {
            // prepareNavDrawer gets the server app name and two empty callbacks, and loads the
            // items as Splash does.
            main.onActivity { ViewModelProvider(it)[MigrationViewModel::class.java].prepareNavDrawer(it.getString(R.string.app_name_server), {}, {}) }
            rule.until(20_000) { NavDrawerManager.navItems.value.isNotEmpty() }
            // Recreating makes the activity compose its drawer from the items just loaded.
            main.recreate()
        }
        // Ready only when the title is the home one and the Playlists tab label is in the tree.
        rule.until(20_000) { TopBarManager.title == home && rule.onAllNodesWithText("Playlists").fetchSemanticsNodes().isNotEmpty() }
        return main
    }

    /** A real tap on a bottom bar tab's label. */
    private fun tab(label: String) {
        // Ninety percent of the root's height; in an 800 px root, nodes whose top lies below 720
        // px count as the bottom bar.
        val bottom = rule.onRoot().fetchSemanticsNode().size.height * 0.9f
        // The unmerged tree is searched, so the label's own text node matches; onFirst picks the
        // first one found.
        rule.onAllNodes(hasText(label) and SemanticsMatcher("in the bottom bar") { it.boundsInRoot.top > bottom }, true)
            .onFirst().performClick()
    }

    /** A real tap on the top bar's first (left) or last clickable icon. */
    private fun barIcon(first: Boolean) {
        // 44 dp in pixels at the test density, the lower limit of the area treated as the top bar.
        val bar = with(rule.density) { 44.dp.toPx() }
        // Clickable nodes whose bottom edge lies between 1 px and that limit; a node with its
        // bottom at 0 is left out.
        val icons = rule.onAllNodes(hasClickAction() and SemanticsMatcher("in the top bar") { it.boundsInRoot.bottom in 1f..bar })
        (if (first) icons.onFirst() else icons.onLast()).performClick()
    }

    private fun menuItem(title: String) {
        // Opens the drawer only when it is closed, so a drawer that is already open is not tapped
        // again.
        if (!NavDrawerManager.isOpen()) barIcon(true)
        rule.until(20_000) { NavDrawerManager.isOpen() }
        // The item may sit below the visible part of the drawer list, so it is scrolled into view
        // before the click.
        rule.onNodeWithText(title).performScrollTo().performClick()
    }

    /**
     * Unlike assertExists, this returns false instead of failing, so it can be used inside until
     * conditions.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun deleteAccount() {
        menuItem("Delete Account")
        // The confirm button of the dialog that the menu item opens.
        rule.onNodeWithText("Delete").performClick()
    }

    @Test
    fun tabsSwitchAndTheDrawerOpensClosesAndFollowsAnItem() {
        val main = launch("shell-tabs@example.com")
        // Each pair is a tab label and the title that tab should set; Home's title is the app's
        // home title.
        for ((label, title) in listOf("Sessions" to "Sessions", "Playlists" to "Playlists", "Profile" to "Profile", "Home" to home)) {
            tab(label)
            rule.until(20_000) { TopBarManager.title == title }
        }
        barIcon(true)
        rule.until(20_000) { NavDrawerManager.isOpen() }
        // A click at 80% of the width and mid-height lands outside the drawer panel.
        rule.onRoot().performTouchInput { click(Offset(width * 0.8f, height * 0.5f)) } // the scrim
        rule.until(20_000) { !NavDrawerManager.isOpen() }
        barIcon(true)
        rule.until(20_000) { NavDrawerManager.isOpen() }
        // The back press closes the drawer without leaving the screen.
        main.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.until(20_000) { !NavDrawerManager.isOpen() }
        menuItem("Support")
        rule.until(20_000) { TopBarManager.title == "Support" && !NavDrawerManager.isOpen() }
        barIcon(true) // the back arrow
        rule.until(20_000) { TopBarManager.title == home }
    }

    @Test
    fun theTopBarCallsTheShownScreensClicksAfterTheMainScreenRecomposes() {
        // A guest: no user is set in AppPreferences.
        val main = launch(null)
        tab("Sessions")
        rule.until(20_000) { TopBarManager.title == "Sessions" }
        barIcon(true)
        rule.until(20_000) { NavDrawerManager.isOpen() }
        main.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.until(20_000) { !NavDrawerManager.isOpen() }
        // Closing the drawer with back leaves the Sessions screen in place.
        assertEquals("Sessions", TopBarManager.title)
        barIcon(false) // search
        rule.until(20_000) { TopBarManager.title == "Search" }
        // After search, the first icon leads back to Sessions.
        barIcon(true)
        rule.until(20_000) { TopBarManager.title == "Sessions" }
    }

    @Test
    fun signOutClearsTheCredentialsSendsTheTokenAsAGuestAndShowsTheGuestsMenu() {
        val email = "shell-signout@example.com"
        val main = launch(email)
        var token = ""
        // The token arrives asynchronously, so it is captured here and awaited on the next line.
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token = it }
        rule.until(20_000) { token.isNotEmpty() }
        // Ties the token to the user on the server, so the check after sign-out can find it among
        // the tokens with no user.
        TestUsers.post("user/fcm-token", mapOf("token" to token, "email" to email, "password" to "secret1", "appName" to "harmony"))
        // These items appear only in a logged-in user's menu.
        rule.until(20_000) { shown("Sign out") && shown("Delete Account") && shown("Redeem Gift Code") && !shown("Sign up") }
        barIcon(true)
        rule.until(20_000) { NavDrawerManager.isOpen() }
        rule.onAllNodesWithText("Go Premium").onFirst().performClick() // the drawer's pro button
        rule.until(20_000) { PaymentManager.paymentSheetState.visible && !NavDrawerManager.isOpen() }
        // closePaymentSheet suspends, so it runs in the activity's lifecycleScope.
        main.onActivity { it.lifecycleScope.launch { PaymentManager.closePaymentSheet() } }
        rule.until(20_000) { !PaymentManager.paymentSheetState.visible }
        // Signing out from a tab other than Home makes the home title check below show that the
        // shell moved back home.
        tab("Sessions")
        rule.until(20_000) { TopBarManager.title == "Sessions" }
        menuItem("Sign out")
        // Done when the user is logged out, the title is home and the server holds the token with
        // no user.
        rule.until(20_000) { !AppPreferences.isUserLogged && TopBarManager.title == home && server.fcmTokensOf(null).contains(token) }
        assertNull(AppPreferences.email)
        assertTrue(shown("Sign up") && shown("Restore Purchase") && !shown("Sign out") && !shown("Delete Account") && !shown("Redeem Gift Code"))
    }

    @Test
    fun deleteAccountRemovesTheUserOnTheServerAndSignsOut() {
        val email = "shell-delete@example.com"
        launch(email)
        deleteAccount()
        rule.until(20_000) { !AppPreferences.isUserLogged && TopBarManager.title == home }
        assertEquals("Account deleted successfully.", ShadowToast.getTextOfLatestToast())
        // userCounters returns null once the server no longer has the user.
        assertNull(server.userCounters(email))
    }

    @Test
    fun aFailedDeleteKeepsTheUserLoggedInAndSaysSo() {
        val email = "shell-refused@example.com"
        launch(email)
        // The current network is kept so it can be restored after the offline attempt.
        val manager = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!
        val network = manager.activeNetworkInfo
        // With no active network, the delete fails before any request is sent.
        shadowOf(manager).setActiveNetworkInfo(null)
        deleteAccount()
        rule.until(20_000) { ShadowToast.getTextOfLatestToast() == "A network error occurred." }
        shadowOf(manager).setActiveNetworkInfo(network)
        // A wrong stored password makes the server refuse the second attempt.
        AppPreferences.pass = "not-the-password"
        deleteAccount()
        rule.until(20_000) { ShadowToast.getTextOfLatestToast() == "An error has occurred." }
        assertTrue(AppPreferences.isUserLogged)
        // Neither failure removed the user, either locally or on the server.
        assertNotNull(server.userCounters(email))
    }

    @Test
    fun aDeleteAnsweredWithNoContentIsDone() {
        // Port 0 lets the JDK server bind a free port, which is read back below.
        val noContent = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A 204 with length -1 sends no body at all.
        noContent.createContext("/") { it.sendResponseHeaders(204, -1); it.close() }
        noContent.start()
        val service = Retrofit.Builder().baseUrl("http://127.0.0.1:${noContent.address.port}/")
            .addConverterFactory(GsonConverterFactory.create()).build().create(UserService::class.java)
        // Network is built directly over a service that points at this server, with no app screens
        // involved.
        val network = AuthRepository.Network(NetworkHandler(ApplicationProvider.getApplicationContext()), service)
        // An empty 204 reply still yields Either.Right.
        assertTrue(network.deleteUserProfile(DeleteBody("shell-204@example.com", "secret1")) is Either.Right)
        // stop(0) shuts the server down without waiting.
        noContent.stop(0)
    }
}
