package com.app.features.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.InputMethodManager

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.mutableStateOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.app.features.model.NotificationMessage
import com.app.features.useCase.InitalServerSyncUseCase
import com.app.features.util.AnalyticsManager

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

@AndroidEntryPoint
class StartActivity : ComponentActivity() {

  private val isSplashScreenState = mutableStateOf(true)

  var isSplashScreen: Boolean
    get() = isSplashScreenState.value
    set(value) {
      isSplashScreenState.value = value
    }

  private var notificationMessage: NotificationMessage? = null

  var shouldSkipSplash: Boolean = false

  @Inject
  lateinit var initalServerSyncUseCase: InitalServerSyncUseCase

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    enableEdgeToEdge()
    AnalyticsManager.trackOpenPage("Main Page")
    setContent(content = ComposableSingletonsStartActivityKt.lambda2)

    // Only a launch carrying an "alert" extra counts as a notification; otherwise
    // notificationMessage stays null and navigateToMain adds no extras.
    if (intent != null && intent.extras != null && intent.extras!!.containsKey("alert")) {
      handleNotificationReceiver(intent)
    }
    shouldSkipSplash()
  }

  private fun shouldSkipSplash() {
        // Missing extras or a missing "fromMain" key give false, so the splash shows by default.
        val fromMain = intent?.extras?.getBoolean("fromMain") ?: false
        shouldSkipSplash = fromMain
    }

  private fun handleNotificationReceiver(intent: Intent) {
    val broadcastIntent = Intent("finish_activity")
    // The broadcast stays inside this app's process.
    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent)
    // Only the exact string "1" marks a payment; a missing extra gives false.
    val isPayment = intent.extras?.getString("OpenBuyPage") == "1"
    val notificationMsg =
      intent.extras?.getString("alert") ?: ""
    val description = intent.extras?.getString("Description") ?: ""
    val title = intent.extras?.getString("Title") ?: ""
    notificationMessage = NotificationMessage(isPayment, title, notificationMsg, description)
  }

  fun navigateToMain() {
    val intent = Intent(this, MainActivity::class.java)
    notificationMessage?.let { msg ->
      intent.putExtra("isPayment", msg.isPayment)
      intent.putExtra("customTitle", msg.title)
      intent.putExtra("notification_message", msg.message)
      intent.putExtra("customDescription", msg.description)
    }
    // finish() only schedules this activity to close, so startActivity still runs from this
    // context.
    finish()
    startActivity(intent)
  }

  fun hideKeyboard() {
    currentFocus?.let { view ->
      val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
      imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
  }
}
