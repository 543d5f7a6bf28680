package com.app.features.view.activity

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.app.features.model.AchievementItem
import com.app.features.useCase.AddFcmTokenUseCase
import com.app.features.useCase.DeleteUserProfileUseCase
import com.app.features.util.NavDrawerManager
import com.app.features.util.PaymentManager
import com.app.features.view.composables.destinations.AchievementInfoDestination
import com.app.features.view.composables.screens.playSession
import com.app.features.viewModel.PlayerViewModel
import com.app.ui.theme.HarmonyAppTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The main app: MainScreen with the top bar, the drawer and the main navigation. A push opened
 * through StartActivity arrives here as extras: its message is shown, and the payment sheet opens
 * when the push asks for it. An achievement notification opens its achievement.
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var addFcmTokenUseCase: AddFcmTokenUseCase

    @Inject
    lateinit var deleteUserProfileUseCase: DeleteUserProfileUseCase

    /** The in-app prompts are checked once per activity, the first time the sessions load. */
    var isApptentiveChecked: Boolean = false

    private val playerViewModel: PlayerViewModel by viewModels()

    // StartActivity sends "finish_activity" when a push opens the app, so this instance makes way
    // for the one it starts.
    private val finishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(finishReceiver, IntentFilter("finish_activity"))
        setContent {
            HarmonyAppTheme { MainScreen(addFcmTokenUseCase, deleteUserProfileUseCase) }
        }
        if (savedInstanceState == null) handleNotificationExtras(intent)
    }

    override fun onResume() {
        super.onResume()
        // A session picked while the app was in the background plays now that it is back.
        playerViewModel.sessionForLaterPlay?.let { session ->
            playerViewModel.setSessionForLaterPlay(null)
            lifecycleScope.launch {
                playSession(session, snapshotFlow { NavDrawerManager.navigator }.filterNotNull().first(), playerViewModel)
            }
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver)
        super.onDestroy()
    }

    private fun handleNotificationExtras(intent: Intent?) {
        val extras = intent?.extras ?: return
        val message = extras.getString("notification_message").orEmpty()
        if (message.isNotEmpty()) {
            val description = extras.getString("customDescription").orEmpty()
            AlertDialog.Builder(this)
                .setTitle(extras.getString("customTitle").orEmpty())
                .setMessage(if (description.isEmpty()) message else "$message\n\n$description")
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
        if (extras.getBoolean("isPayment")) {
            lifecycleScope.launch { PaymentManager.openPaymentSheet() }
        }
        @Suppress("DEPRECATION")
        val achievement = extras.getSerializable("notification_achievement") as? AchievementItem
        if (achievement != null) {
            // The main graph's navigator exists once the dashboard is composed.
            lifecycleScope.launch {
                snapshotFlow { NavDrawerManager.navigator }.filterNotNull().first()
                    .navigate(AchievementInfoDestination(achievement))
            }
        }
    }

    /** Opens this app's page in the Play Store app, or in the browser when there is no store app. */
    fun openPlayStore() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
            )
        }
    }
}
