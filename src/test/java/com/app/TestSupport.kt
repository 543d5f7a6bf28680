package com.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.app.features.util.AppPreferences
import com.app.features.view.activity.MainActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.net.HttpURLConnection
import java.net.URL

/** Waits (up to [timeout] ms) until some node shows [text]. */
fun ComposeTestRule.waitForText(text: String, timeout: Long = 15_000) =
    waitUntil(timeout) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/** Waits (up to [timeout] ms) for [condition], letting the main thread run the answers the use cases post to it. */
fun ComposeTestRule.until(timeout: Long = 15_000, condition: () -> Boolean) = waitUntil(timeout) { waitForIdle(); condition() }

/** Test accounts on the backend stand-in. */
object TestUsers {
    /** POSTs [body] to the stand-in's [path] and returns the decoded payload (the "body" string), or throws. */
    fun post(path: String, body: Map<String, Any?>): JsonObject {
        val c = URL(TestBackend.server.url() + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
        check(c.responseCode == 200) { "$path -> ${c.responseCode}" }
        val envelope = Gson().fromJson(c.inputStream.reader().readText(), JsonObject::class.java)
        return Gson().fromJson(envelope["body"].asString, JsonObject::class.java)
    }

    /** Registers [email] on the backend and stores it in the app as the logged-in user, as a log-in would. */
    fun loggedIn(email: String, password: String = "secret1") {
        val user = post("user/register", mapOf("email" to email, "password" to password, "appName" to "harmony"))
        AppPreferences.init(ApplicationProvider.getApplicationContext())
        AppPreferences.email = email
        AppPreferences.pass = password
        AppPreferences.userId = user["userId"].asInt.toString()
        AppPreferences.isUserLogged = true
    }
}

/** The activity-scoped view model the screens use. */
inline fun <reified T : ViewModel> ActivityScenario<MainActivity>.vm(): T {
    var vm: T? = null
    onActivity { vm = ViewModelProvider(it)[T::class.java] }
    return vm!!
}

/** Clicks the node showing [text] through its click action (it may lie partly off screen or under another node). */
fun ComposeTestRule.tap(text: String) {
    onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
}
