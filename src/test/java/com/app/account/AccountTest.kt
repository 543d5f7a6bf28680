/*
 * Robolectric tests that drive the start screen's account forms through the Compose test rule and
 * check the results in three places: the latest toast, AppPreferences and the records kept by
 * TestBackend.server. Each test begins from the @Before hook, which marks the app as past its
 * first run, launches StartActivity and waits for the guest option. The test then works through
 * the small helpers: tap waits before clicking, type fills the editable fields by position, and
 * toast polls until the newest toast matches. Successful paths end in mainOpensLoggedIn, which
 * consumes the MainActivity start intent and waits for the push token to reach the server.
 */
package com.app.account

import android.app.Application
import android.net.ConnectivityManager
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.core.view.children
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.TestBackend
import com.app.TestUsers
import com.app.features.util.AppPreferences
import com.app.features.util.LoadingDialog
import com.app.features.view.activity.MainActivity
import com.app.features.view.activity.StartActivity
import com.app.until
import com.app.waitForText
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

/** The sign-up, log-in, forgot-password and social sign-in forms, from SignUp, against the backend stand-in. */
@RunWith(AndroidJUnit4::class)
class AccountTest {
    /**
     * An empty rule, because the activities are launched through ActivityScenario rather than by
     * the rule; the rule is used only to find nodes and to wait.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * JUnit 4 creates a new instance for each test method, so every test gets its own address and
     * never meets an account made by another test.
     */
    private val email = "account${System.nanoTime()}@example.com"
    private lateinit var start: ActivityScenario<StartActivity>

    @Before
    fun laterRun() {
        // Evaluated only to initialise the server object before the activity makes its first
        // request; the value itself is discarded.
        TestBackend.server
        AppPreferences.init(app)
        // Set before the launch so the activity reads it from the start; the wait that follows
        // expects the screen that offers a guest option.
        AppPreferences.firstRun = false
        start = ActivityScenario.launch(StartActivity::class.java)
        rule.waitForText("Continue as guest")
    }

    @After
    fun closeActivity() = start.close()

    /**
     * Creates the account through the API rather than the UI, with the password "secret1" that the
     * log-in tests type later.
     */
    private fun register() =
        TestUsers.post("user/register", mapOf("email" to email, "password" to "secret1", "appName" to "harmony"))

    /**
     * onNodeWithText fails when the node is absent, so the helper waits for the text to appear
     * before clicking it.
     */
    private fun tap(text: String) {
        rule.waitForText(text)
        rule.onNodeWithText(text).performClick()
    }

    /**
     * The i-th value replaces the text of the i-th editable node in tree order, so type(email,
     * "secret1", "secret1") fills e-mail, password and confirmation. Each call replaces earlier
     * text instead of appending to it.
     */
    private fun type(vararg values: String) =
        values.forEachIndexed { i, v -> rule.onAllNodes(hasSetTextAction())[i].performTextReplacement(v) }

    /** Whether the keyboard is asked for a password, once the [index]th text field has the focus. */
    private fun passwordKeyboard(index: Int): Boolean {
        rule.onAllNodes(hasSetTextAction())[index].performClick()
        val info = EditorInfo()
        // A depth-first search for the first view that yields an InputConnection. Creating the
        // connection fills info with the focused field's settings as a side effect.
        fun View.connect(): InputConnection? = onCreateInputConnection(info) ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.connect() }
        start.onActivity { it.window.decorView.connect() }
        // The mask keeps only the variation bits. For TYPE_CLASS_TEXT |
        // TYPE_TEXT_VARIATION_PASSWORD it leaves exactly TYPE_TEXT_VARIATION_PASSWORD, while an
        // e-mail field's variation gives false.
        return info.inputType and InputType.TYPE_MASK_VARIATION == InputType.TYPE_TEXT_VARIATION_PASSWORD
    }

    /**
     * Only the newest toast is compared, so an older toast with the same text cannot satisfy a
     * later check.
     */
    private fun toast(text: String) = rule.until { ShadowToast.getTextOfLatestToast() == text }

    /** Waits until the start screens open MainActivity, as a logged-in user with the push token sent. */
    private fun mainOpensLoggedIn(email: String? = this.email) {
        // peek leaves the intent queued so that nextStartedActivity on the next line can take it;
        // taking it keeps it from matching a later wait.
        rule.until { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(AppPreferences.isUserLogged)
        assertEquals(email, AppPreferences.email)
        // The token can reach the server after MainActivity has already started, so the check
        // polls instead of asserting once.
        rule.until { TestBackend.server.fcmTokensOf(AppPreferences.email).isNotEmpty() }
    }

    @Test
    fun signUpWithMailRegistersAndLogsIn() {
        tap("Sign up with e-mail")
        type(email, "secret1", "secret1")
        // Fields 1 and 2 (password and confirmation) must request a password keyboard, and field 0
        // (e-mail) must not.
        assertTrue(passwordKeyboard(1) && passwordKeyboard(2) && !passwordKeyboard(0))
        tap("Register")
        toast("Registration successful.")
        mainOpensLoggedIn()
        assertEquals("secret1", AppPreferences.pass)
    }

    @Test
    fun signUpChecksItsFieldsAndShowsTheServerRefusal() {
        register()
        // This address is never registered. The userCounters check at the end shows that the
        // attempt with mismatched passwords never created it on the server.
        val fresh = "fresh$email"
        tap("Sign up with e-mail")
        // Pressed with every field still blank.
        tap("Register")
        toast("E-mail and password fields can't be empty.")
        type(fresh, "secret1", "secret2")
        tap("Register")
        toast("The passwords don't match.")
        type("not-an-email", "secret1", "secret1")
        tap("Register")
        toast("Please enter a valid e-mail address.")
        type(email, "secret1", "secret1")
        tap("Register")
        // The address already exists because of register(), so only the server can refuse this
        // attempt.
        toast("This e-mail is already registered")
        assertFalse(LoadingDialog.isShowing)
        assertNull(TestBackend.server.userCounters(fresh))
        assertFalse(AppPreferences.isUserLogged)
    }

    @Test
    fun loginOpensMain() {
        register()
        tap("Have an account? Log in")
        type(email, "secret1")
        assertTrue(passwordKeyboard(1) && !passwordKeyboard(0))
        tap("Login")
        mainOpensLoggedIn()
    }

    @Test
    fun loginShowsBlankWrongAndOfflineFailures() {
        register()
        tap("Have an account? Log in")
        tap("Login")
        toast("E-mail and password fields can't be empty.")
        type(email, "wrong1")
        tap("Login")
        toast("Wrong e-mail or password")
        // With no active network the correct credentials typed next must fail with a network error
        // rather than the wrong-password message.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        type(email, "secret1")
        tap("Login")
        toast("A network error occurred.")
        assertFalse(AppPreferences.isUserLogged)
    }

    @Test
    fun forgotPasswordAnswersBlankUnknownAndKnownEmails() {
        register()
        tap("Have an account? Log in")
        tap("Forgot password?")
        tap("Send")
        toast("Please enter your e-mail.")
        type("nobody$email")
        tap("Send")
        toast("There is no account with this e-mail.")
        type(email)
        tap("Send")
        toast("We have sent you an e-mail to reset your password.")
        // Exactly one reset request: the blank attempt and the attempt for the unknown address
        // added none for this e-mail.
        assertEquals(1, TestBackend.server.resetRequestsOf(email))
        // After success the form with its Send button goes away.
        rule.until { rule.onAllNodesWithText("Send").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun socialSignInThroughEachProvider() {
        for (provider in listOf("Google", "Facebook", "Apple")) {
            // The first pass uses the activity from @Before. Each later pass clears the stored
            // log-in and relaunches, so the start screen offers sign-in again.
            if (provider != "Google") {
                start.close()
                AppPreferences.clearUserCredentials()
                start = ActivityScenario.launch(StartActivity::class.java)
            }
            tap("Sign in with $provider")
            // The argument on the next line is read at call time, so the test must wait for the
            // log-in first; otherwise the expected e-mail would still be null.
            rule.until { AppPreferences.isUserLogged }
            mainOpensLoggedIn(AppPreferences.email)
            // A provider account's address begins with the lower-cased provider name and a dot,
            // for example "google.".
            assertTrue(AppPreferences.email!!.startsWith(provider.lowercase() + "."))
        }
    }
}
