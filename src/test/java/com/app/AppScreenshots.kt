/*
 * Drives the app through its first screens under Robolectric with native graphics and saves each
 * screen as a PNG in outDir. startToHome covers a first start up to onboarding, then a later start
 * up to sign-up. It taps the guest button and launches MainActivity from the intent that tap
 * produces. save waits for idle, copies the window's pixels and fails the test if the copy or the
 * PNG write does not succeed.
 */
package com.app

import android.app.Activity
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.features.util.AppPreferences
import com.app.features.view.activity.MainActivity
import com.app.features.view.activity.StartActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (`mvn test -Pscreens`): starts the backend stand-in, launches the app under Robolectric as a
 * user would, and writes what its screens show to PNG files in target/screens/. Not named *Test, so `mvn test` skips it.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppScreenshots {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The screens.dir system property can override the default folder; mkdirs runs when the test
     * class is created.
     */
    private val outDir = File(System.getProperty("screens.dir", "target/screens")).apply { mkdirs() }

    @Test
    fun startToHome() {
        // Reading the lazy property starts the backend before any activity sends a request.
        TestBackend.server
        val start = ActivityScenario.launch(StartActivity::class.java)
        rule.waitForText("Relax Completely")
        start.onActivity { save(it, "1-splash.png") }
        rule.waitForText("Welcome! Find your calm with guided sessions.")
        start.onActivity { save(it, "2-onboarding.png") }

        start.close()
        // Set after the first scenario closes, so the next launch takes the later-run path to
        // sign-up.
        AppPreferences.firstRun = false // a later start
        val later = ActivityScenario.launch(StartActivity::class.java)
        rule.waitForText("Continue as guest")
        later.onActivity { save(it, "3-signup.png") }

        rule.onNodeWithText("Continue as guest").performClick()
        var next: android.content.Intent? = null
        // Robolectric records the started intent instead of opening it, so the test launches
        // MainActivity from it.
        later.onActivity { next = shadowOf(it).nextStartedActivity }
        val main = ActivityScenario.launch<MainActivity>(next)
        rule.waitForText("Go Premium")
        main.onActivity { save(it, "4-home.png") }
    }

    private fun save(activity: Activity, name: String) {
        rule.waitForIdle()
        val window = activity.window
        val bmp = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
        // -1 means the PixelCopy callback has not run yet.
        var result = -1
        PixelCopy.request(window, bmp, { result = it }, Handler(Looper.getMainLooper()))
        // The copy finishes through the main looper, so idling it runs the callback and sets
        // result before the check.
        shadowOf(Looper.getMainLooper()).idle()
        check(result == PixelCopy.SUCCESS) { "PixelCopy failed: $result" }
        val f = File(outDir, name)
        f.outputStream().use { check(bmp.compress(Bitmap.CompressFormat.PNG, 100, it)) }
        println("SCREENSHOT ${f.absolutePath} ${bmp.width}x${bmp.height}")
    }
}
