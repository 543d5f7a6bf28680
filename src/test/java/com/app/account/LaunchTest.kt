/*
 * Robolectric tests for what StartActivity and MainActivity do on a later launch, with a Compose
 * rule used only for waiting and for finding nodes. Every activity is launched through the local
 * launch helper, which records each scenario so that @After can close all of them, but only after
 * it has shut the payment sheet. mainStarted takes the next started-activity intent from the
 * application shadow and returns it, so a test can launch that intent itself. Network loss is
 * simulated by clearing the active network on the ConnectivityManager shadow held in connectivity.
 */
package com.app.account

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.TestBackend
import com.app.TestUsers
import com.app.features.util.AppPreferences
import com.app.features.util.NavDrawerManager
import com.app.features.util.PaymentManager
import com.app.features.util.aws.AWSMobileClient
import com.app.features.view.activity.MainActivity
import com.app.features.view.activity.StartActivity
import com.app.until
import com.app.waitForText
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

/** Later runs (auto-login, offline, the splash's retry), opening from a push and the push token's SNS registration. */
@RunWith(AndroidJUnit4::class)
class LaunchTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val email = "launch${System.nanoTime()}@example.com"
    /**
     * The shadow of the application's connectivity service, kept so that tests can remove the
     * network and later restore it.
     */
    private val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))

    @Before
    fun laterRun() {
        // Evaluated only to initialise the server object before any activity starts.
        TestBackend.server
        AppPreferences.init(app)
        AppPreferences.firstRun = false
    }

    /**
     * Every launched scenario is recorded here, including the extra ones in the push test, so that
     * closeActivities can close all of them.
     */
    private val scenarios = mutableListOf<ActivityScenario<*>>()

    /**
     * Launched as a plain Activity so the same helper serves both StartActivity and a MainActivity
     * intent taken from mainStarted.
     */
    private fun launch(intent: Intent) = ActivityScenario.launch<Activity>(intent).also { scenarios += it }

    private fun launch(activity: Class<*>) = launch(Intent(app, activity))

    @After
    fun closeActivities() {
        MainScope().launch { PaymentManager.closePaymentSheet() } // the push opens it: shut it for later tests
        // The sheet closes asynchronously, so the scenarios are closed only once it reports that
        // it is no longer visible.
        rule.until { !PaymentManager.paymentSheetState.visible }
        scenarios.forEach { it.close() }
    }

    /**
     * Consumes the queued intent, so a second call waits for a new start and never sees the same
     * one again.
     */
    private fun mainStarted(): Intent {
        rule.until { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity.also {
            assertEquals(MainActivity::class.java.name, it.component!!.className)
        }
    }

    @Test
    fun storedCredentialsLogInByThemselves() {
        TestUsers.loggedIn(email)
        launch(StartActivity::class.java)
        mainStarted()
        // The log-in went to the server: it sent the push token for the user.
        rule.until { TestBackend.server.fcmTokensOf(email).isNotEmpty() }
    }

    @Test
    fun refusedAutoLoginForgetsTheCredentials() {
        TestUsers.loggedIn(email)
        // The stored password no longer matches the server account, so the automatic log-in is
        // refused.
        AppPreferences.pass = "changed"
        launch(StartActivity::class.java)
        rule.until { !AppPreferences.isUserLogged }
        rule.waitForText("Continue as guest")
        // No activity was started: the app stays on the start screen rather than opening
        // MainActivity.
        assertNull(shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun offlineAfterTheSplashOpensMainWithoutLogIn() {
        TestUsers.loggedIn(email)
        // Emptied so that the wait below can only succeed once the splash has loaded the items
        // again.
        NavDrawerManager.navItems.value = emptyList()
        launch(StartActivity::class.java)
        rule.until { NavDrawerManager.navItems.value.isNotEmpty() }
        // The network drops after the items load but before MainActivity opens. The empty token
        // list checked below shows that no log-in was sent.
        connectivity.setActiveNetworkInfo(null)
        mainStarted()
        assertTrue(TestBackend.server.fcmTokensOf(email).isEmpty())
    }

    @Test
    fun aSplashLeftInTheBackgroundGoesOnWhenItIsBack() {
        NavDrawerManager.navItems.value = emptyList()
        val start = launch(StartActivity::class.java)
        // CREATED takes the activity to the stopped state, so the splash is in the background when
        // its delay runs out.
        start.moveToState(Lifecycle.State.CREATED)
        rule.until { NavDrawerManager.navItems.value.isNotEmpty() }
        rule.mainClock.advanceTimeBy(3_000) // the splash's delay ends while it is stopped
        start.moveToState(Lifecycle.State.RESUMED)
        rule.waitForText("Continue as guest")
    }

    @Test
    fun splashOfflineAsksToRetry() {
        // Saved so the same network can be restored before Retry is pressed.
        val online = app.getSystemService(ConnectivityManager::class.java)!!.activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        launch(StartActivity::class.java)
        rule.waitForText("Something went wrong. Please check your internet connection and try again.")
        connectivity.setActiveNetworkInfo(online)
        rule.onNodeWithText("Retry").performClick()
        rule.waitForText("Continue as guest")
    }

    @Test
    fun pushOpensMainWithItsMessageAndThePaymentSheet() {
        TestUsers.loggedIn(email)
        lateinit var running: MainActivity
        // Keeps the running MainActivity so the test can check afterwards that the push intent
        // finishes it.
        launch(MainActivity::class.java).onActivity { running = it as MainActivity }
        assertFalse(PaymentManager.paymentSheetState.visible)
        val push = Intent(app, StartActivity::class.java)
            .putExtra("alert", "A new session is out").putExtra("Title", "News")
            .putExtra("Description", "Listen tonight").putExtra("OpenBuyPage", "1")
        launch(push)
        // The push launch finishes the MainActivity that was already open before a new one is
        // started.
        assertTrue(running.isFinishing)
        val main = mainStarted()
        // OpenBuyPage in the push is passed on to MainActivity as the isPayment flag.
        assertTrue(main.getBooleanExtra("isPayment", false))
        // Robolectric only records the start, so the test launches the intent itself to run the
        // new MainActivity.
        launch(main)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("News", shadowOf(dialog).title)
        // The dialog's message is the alert, then a blank line, then the description.
        assertEquals("A new session is out\n\nListen tonight", shadowOf(dialog).message)
        rule.until { PaymentManager.paymentSheetState.visible }
    }

    @Test
    fun startRegistersThePushTokenWithSns() {
        // Clearing the client means the initialisation below builds a new one and goes through the
        // subscription again.
        AWSMobileClient.setClient(null)
        AWSMobileClient.initializeMobileClient(app)
        // The only sign of the SNS registration that is checked is a log line starting with
        // "subscription" under the AmazonSNSClient tag.
        rule.until { ShadowLog.getLogsForTag("AmazonSNSClient").any { it.msg.startsWith("subscription") } }
    }
}
