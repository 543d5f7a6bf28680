/*
 * Shows the splash screen as the start destination of the StartNavGraph and then picks the next
 * screen. A lifecycle observer flags the hosting StartActivity as being on the splash screen each
 * time the screen starts. One effect asks the activity-scoped MigrationViewModel to prepare,
 * passing one callback that raises a retry dialog and one that sets the continue flag. A second
 * effect, keyed on that flag, runs the migration, waits two seconds, and once the screen is
 * resumed logs an event and navigates to onboarding or sign-up.
 */
package com.app.features.view.composables.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.R
import com.app.core.extension.findActivity
import com.app.features.util.AnalyticsManager
import com.app.features.util.AppPreferences
import com.app.features.util.TopBarManager
import com.app.features.view.activity.StartActivity
import com.app.features.view.composables.components.OnLifecycleEvent
import com.app.features.view.composables.destinations.OnboardingDestination
import com.app.features.view.composables.destinations.SignUpDestination
import com.app.features.view.composables.navigation.StartNavGraph
import com.app.features.viewModel.MigrationViewModel
import com.app.ui.theme.backgroundGradient
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import unnamed.LocalDim

@StartNavGraph(start = true)
@Composable
fun Splash(navigator: DestinationsNavigator) {
    val context = LocalContext.current
    // The view model is scoped to the activity, not this destination, so other screens in the same
    // activity get the same instance; the cast throws if the activity is not a
    // ViewModelStoreOwner.
    val activity = LocalContext.current.findActivity() as ViewModelStoreOwner
    val migrationViewModel = viewModel<MigrationViewModel>(activity)
    // Starts false, so the continuation effect runs once with false and again when the success
    // callback sets it true.
    val continueOperation = remember { mutableStateOf(false) }
    val showAlert = remember { mutableStateOf(false) }
    // Used only as an effect key: each retry tap bumps it, which cancels and restarts the
    // preparation effect.
    val retryAttempts = remember { mutableStateOf(0) }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    TopBarManager.SetupTopBar(isStatusBarVisible = true)

    OnLifecycleEvent { _, event ->
        when (event) {
            // Runs on every ON_START, including when the screen returns from the background, not
            // just the first time.
            Lifecycle.Event.ON_START -> {
                (context.findActivity() as StartActivity).isSplashScreen = true
            }

            else -> Unit
        }
    }

    // Runs on first composition and again after each retry, calling prepareNavDrawer afresh with
    // the server-side app name.
    LaunchedEffect(retryAttempts.value) {
        val appName = context.getString(R.string.app_name_server)
        migrationViewModel.prepareNavDrawer(
            appName,
            { showAlert.value = true },
            { continueOperation.value = true }
        )
    }

    // Waits out the splash delay, then navigates once the migration allows it
    LaunchedEffect(continueOperation.value) {
        // Called on both runs of this effect, once with the flag false and once with it true.
        migrationViewModel.firstTimeMigration()
        // The day-month-year string is taken before the delay and reused for both analytics events
        // and the install date.
        val date = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())

        // If the flag flips during this delay, the run is cancelled and a new one starts, so the
        // two seconds begin again.
        delay(2000)
        // The run keyed to false ends here, so the first-run event and install date are written once.
        if (!continueOperation.value) return@LaunchedEffect
        // A splash left in the background waits here, and goes on from the first frame after it is
        // resumed (not inside the lifecycle callback that resumes it).
        lifecycle.currentStateFlow.first { it.isAtLeast(Lifecycle.State.RESUMED) }
        withFrameNanos { }

        // The install date is stored and onboarding shown only on the branch where
        // AppPreferences.firstRun is true.
        if (AppPreferences.firstRun) {
            AnalyticsManager.trackCustomEvent(
                "download_custom",
                "download_custom",
                date
            )
            AppPreferences.setInstallDate(date)
            // With onlyIfResumed, the navigation is skipped if the screen has left the resumed
            // state since the wait above.
            navigator.navigate(OnboardingDestination, onlyIfResumed = true)

        } else {
            AnalyticsManager.trackCustomEvent(
                "session_start_custom",
                "session_start_custom",
                date
            )
            // Returning users go to sign-up, with the same resumed-only guard as the onboarding
            // branch.
            navigator.navigate(SignUpDestination, onlyIfResumed = true)
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().background(brush = backgroundGradient),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The logo is 35% of the screen width and, with the aspect ratio matched to height
        // constraints first, stays square.
        Image(
            painter = painterResource(id = R.drawable.logo_splash),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth(0.35f)
                .aspectRatio(1f, true)
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            stringResource(id = R.string.app_name),
            Modifier,
            color = Color.White,
            fontSize = LocalDim.current.font_size_22
        )

        // Dismissing the dialog without tapping retry only hides it, so preparation is not rerun
        // and the splash stays up.
        if (showAlert.value) {
            // The confirm action is a clickable Text rather than a button; tapping it both
            // triggers a retry and closes the dialog.
            AlertDialog(
                onDismissRequest = { showAlert.value = false },
                confirmButton = {
                    Text(
                        text = stringResource(id = R.string.retry_splash),
                        Modifier.clickable(onClick = {
                            retryAttempts.value += 1
                            showAlert.value = false
                        })
                    )
                },
                text = {
                    Text(text = stringResource(id = R.string.error_splash))
                }
            )
        }
    }
}
