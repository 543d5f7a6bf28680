package com.app.home

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.features.view.activity.StartActivity
import com.app.features.viewModel.SessionsViewModel
import com.app.waitForText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class FavoritesTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun close() = closeLaunched()

    @Test
    fun aGuestIsAskedToLogInForFavorites() {
        val main = launchMain(null)
        rule.waitForText("Sessions")
        rule.onNodeWithText("Sessions").performClick()
        rule.waitForText("First steps")
        rule.tapRowButton("First steps", "Add")
        rule.waitForText("Log in to add sessions to your favorites.")
        assertTrue(main.vm<SessionsViewModel>().favoriteSessions.value.isEmpty())
        rule.onNodeWithText("Log in").performClick()
        main.onActivity { assertEquals(StartActivity::class.java.name, shadowOf(it).nextStartedActivity.component!!.className) }

        rule.onNodeWithText("Profile").performClick()
        rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))[1].performClick()
        rule.waitForText("Log in to see your favorite sessions.")
    }
}
