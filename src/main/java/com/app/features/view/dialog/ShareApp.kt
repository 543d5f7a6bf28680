package com.app.features.view.dialog

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import com.app.R
import com.app.features.util.AnalyticsManager

/**
 * Opens the share chooser with a recommendation of the app and its store link. [action] names what
 * the share is for (tracked). While a share is open ([isShareActivityDone] false) a second tap does
 * nothing; the caller's [launcher] result sets it back.
 */
fun shareApp(
    context: Context,
    action: String,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    isShareActivityDone: MutableState<Boolean>
) {
    if (!isShareActivityDone.value) return
    val appName = context.getString(R.string.app_name)
    val text = context.getString(R.string.using_the) + appName +
        context.getString(R.string.hypnosis_app_and_feeling_good) + " " +
        context.getString(R.string.appStoreRateUrlGoogle)
    val sendIntent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, appName)
        putExtra(Intent.EXTRA_TEXT, text)
    }
    AnalyticsManager.trackEvent("Share", action)
    isShareActivityDone.value = false
    launcher.launch(Intent.createChooser(sendIntent, context.getString(R.string.share_using)))
}
