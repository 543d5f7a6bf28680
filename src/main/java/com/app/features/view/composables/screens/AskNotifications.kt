/*
 * Shows a screen asking the user to turn on push notifications, then moves on to sign-up. On
 * Android 13 and later it keeps a runtime permission state for POST_NOTIFICATIONS. Older versions
 * have no such permission, so the state is null and the button just continues. When the screen
 * first appears it logs a page view and skips ahead if the permission is already granted. The
 * button records that notifications are allowed, then either opens the system permission dialog or
 * navigates. The dialog's result, granted or denied, also leads to goNext.
 */
package com.app.features.view.composables.screens

import android.Manifest
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.R
import com.app.core.extension.scaledHeight
import com.app.features.util.AnalyticsManager
import com.app.features.util.AppPreferences
import com.app.features.view.composables.destinations.SignUpDestination
import com.app.features.view.composables.navigation.StartNavGraph
import com.app.ui.theme.primaryBright
import com.app.ui.theme.primaryDark
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import unnamed.LocalDim

@OptIn(ExperimentalPermissionsApi::class)
@StartNavGraph
@Composable
fun AskNotifications(navigator: DestinationsNavigator) {
  // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices get
  // null here. The result callback ignores whether the user granted or denied and always proceeds
  // to sign-up.
  val notifPermissionState: PermissionState? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      rememberPermissionState(
        Manifest.permission.POST_NOTIFICATIONS, onPermissionResult = { goNext(navigator) })
    } else {
      null
    }
  BackHandler(
    enabled = false,
    onBack = {
      // this is not called
    })

  // Keyed on Unit, this runs once when the screen enters composition. Below API 33 the null state
  // makes the check false, so the user stays here until tapping the button.
  LaunchedEffect(Unit) {
    AnalyticsManager.trackOpenPage("Notification Permission Page")
    if (notifPermissionState?.status?.isGranted == true) goNext(navigator)
  }

  Column(
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally,
    modifier =
      Modifier.fillMaxSize().background(primaryDark).padding(horizontal = LocalDim.current.dimens_24, vertical = 0.dp)) {
      Spacer(Modifier.scaledHeight(61.dp))
      Image(
        modifier = Modifier.scaledHeight(49.dp).aspectRatio(1f, true),
        painter = painterResource(id = R.drawable.logo_splash),
        contentDescription = null)
      Spacer(Modifier.scaledHeight(44.dp))
      Image(
        modifier = Modifier.scaledHeight(249.dp),
        painter = painterResource(id = R.drawable.notifications_phone),
        contentDescription = null)
      Spacer(Modifier.scaledHeight(55.dp))
      Text(
        modifier = Modifier.fillMaxWidth(.7f),
        text = stringResource(R.string.turn_push_notifications),
        fontWeight = FontWeight.ExtraBold,
        color = Color.White,
        fontSize = LocalDim.current.font_size_20,
        letterSpacing = (-0.01).sp,
        lineHeight = 23.sp,
        textAlign = TextAlign.Center)
      Spacer(Modifier.scaledHeight(22.dp))
      // The string resource is a format string, and the app alias resource is passed as its
      // argument.
      Text(
        modifier = Modifier.fillMaxWidth(),
        text =
          stringResource(
            id = R.string.in_order_to_fully_experience_you_ll_need_to_turn_on_notifications,
            stringResource(id = R.string.app_alias)),
        color = Color.White,
        fontSize = LocalDim.current.font_size_16,
        letterSpacing = (-0.01).sp,
        lineHeight = 21.sp,
        textAlign = TextAlign.Center)
      // With fill set to false, this weighted spacer takes only the leftover height, pushing the
      // button toward the bottom of the column.
      Spacer(Modifier.fillMaxHeight().weight(1f, false))
      Button(
        onClick = { askPermission(notifPermissionState, navigator) },
        modifier = Modifier.height(LocalDim.current.dimens_44).width(244.dp),
        shape = RoundedCornerShape(LocalDim.current.dimens_14),
        colors = ButtonDefaults.buttonColors(containerColor = primaryBright),
      ) {
        Text(text = stringResource(R.string.to_settings))
      }
      Spacer(Modifier.scaledHeight(53.dp))
    }
}

/**
 * Every way off this screen ends here. After navigating, firstRun is written as false in the
 * preferences.
 */
private fun goNext(navigator: DestinationsNavigator) {
  navigator.navigate(SignUpDestination)
  AppPreferences.firstRun = false
}

@OptIn(ExperimentalPermissionsApi::class)
private fun askPermission(
  notifPermission: PermissionState?,
  navigator: DestinationsNavigator
) {
  // The preference is set to true on every tap, before and regardless of the dialog's outcome.
  AppPreferences.setNotificationAllowed(true)
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    // On API 33+ the state was built non-null in the matching branch, so this check only narrows
    // the nullable type. If it were null, the tap would do nothing more.
    if (notifPermission != null) {
      if (!notifPermission.status.isGranted)
        // The answer arrives through onPermissionResult, which calls goNext, so no navigation
        // happens on this branch.
        notifPermission.launchPermissionRequest()
      else goNext(navigator)
    }
  } else {
    goNext(navigator)
  }
}
