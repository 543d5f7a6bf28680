/*
 * Tests the start flow under Robolectric against the local backend. The first test covers a first
 * run through splash, onboarding and the notification request up to sign-up. The second covers a
 * later run that goes straight to sign-up, where the guest button leads to MainActivity. The
 * assertions check the AppPreferences values and navigation items that the flow sets.
 */
package com.app

import android.content.pm.PackageManager.PERMISSION_GRANTED
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.features.util.AppPreferences
import com.app.features.util.NavDrawerManager
import com.app.features.view.activity.MainActivity
import com.app.features.view.activity.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class StartFlowTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun backend() {
        TestBackend.server
    }

    @Test
    fun firstRunGoesFromSplashToOnboarding() {
        // Cleared first, so the last assertion shows that the flow itself filled the list.
        NavDrawerManager.navItems.value = emptyList()
        val start = ActivityScenario.launch(StartActivity::class.java)
        rule.onNodeWithText("Relax Completely").assertExists()
        rule.waitForText("Welcome! Find your calm with guided sessions.")
        // A lambda, so each waitUntil reads the semantics tree again; it is true once some enabled
        // node shows CONTINUE.
        val continueEnabled = { rule.onAllNodes(hasText("CONTINUE") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        repeat(4) { page -> // the four onboarding pages, then AskNotifications
            rule.waitUntil(15_000, continueEnabled)
            if (page == 1) { // a slow drag back toward the welcome page, let go before it turns
                // The drag moves right by a quarter of the node's width over 1000 ms, then the
                // test waits until CONTINUE is enabled again.
                rule.onNode(hasScrollAction()).performTouchInput { swipe(center, center + Offset(width / 4f, 0f), 1_000) }
                rule.waitUntil(15_000, continueEnabled)
            }
            rule.onNodeWithText("CONTINUE").performClick()
        }
        rule.waitForText("Go to settings")
        rule.onNodeWithText("Go to settings").performClick()
        start.onActivity { // the user allows notifications in the system dialog
            val request = shadowOf(it).lastRequestedPermission
            // Robolectric grants nothing on its own, so the test grants the permissions on the
            // shadow application and delivers the result to the activity itself.
            shadowOf(it.application).grantPermissions(*request.requestedPermissions)
            it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED))
        }
        rule.waitForText("Continue as guest")
        // These flags are checked only after sign-up appears, so they must be written during the
        // first-run flow.
        assertFalse(AppPreferences.firstRun)
        assertNotNull(AppPreferences.getInstallDate())
        assertTrue(AppPreferences.containsMigrationFirstTime)
        assertTrue(NavDrawerManager.navItems.value.isNotEmpty())
    }

    @Test
    fun laterRunGoesToSignUpAndGuestOpensHome() {
        // AppPreferences is initialised before firstRun is written, since no activity has started
        // at this point.
        AppPreferences.init(ApplicationProvider.getApplicationContext())
        AppPreferences.firstRun = false
        val start = ActivityScenario.launch(StartActivity::class.java)
        rule.waitForText("Continue as guest")
        rule.onNodeWithText("Continue as guest").performClick()
        var next: android.content.Intent? = null
        start.onActivity { next = shadowOf(it).nextStartedActivity }
        // The guest button must start MainActivity; the !! operators fail the test if no intent or
        // component was recorded.
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        // A guest leaves no logged-in flag and no stored e-mail.
        assertFalse(AppPreferences.isUserLogged)
        assertNull(AppPreferences.email)
        ActivityScenario.launch<MainActivity>(next)
        // Reaching the home list shows that MainActivity opens without a signed-in user.
        rule.waitForText("Popular sessions")
    }
}
