package com.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.features.util.AppPreferences
import com.app.features.view.activity.MainActivity
import com.app.features.view.activity.StartActivity
import org.junit.Assert.assertEquals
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
        ActivityScenario.launch(StartActivity::class.java)
        rule.onNodeWithText("Relax Completely").assertExists()
        rule.waitForText("Welcome! Find your calm with guided sessions.")
    }

    @Test
    fun laterRunGoesToSignUpAndGuestOpensHome() {
        AppPreferences.init(ApplicationProvider.getApplicationContext())
        AppPreferences.firstRun = false
        val start = ActivityScenario.launch(StartActivity::class.java)
        rule.waitForText("Continue as guest")
        rule.onNodeWithText("Continue as guest").performClick()
        var next: android.content.Intent? = null
        start.onActivity { next = shadowOf(it).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        ActivityScenario.launch<MainActivity>(next)
        rule.waitForText("Popular sessions")
    }
}
