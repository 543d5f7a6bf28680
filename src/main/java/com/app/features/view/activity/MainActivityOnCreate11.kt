package com.app.features.view.activity

import androidx.compose.runtime.Composable

// Content set by MainActivity.onCreate: the main screen with the activity's use cases.
internal class MainActivityOnCreate11(private val activity: MainActivity) {

  @Composable
  operator fun invoke() {
      // The use cases are read from the activity on each run, not captured when this lambda was
      // made.
      MainScreen(activity.addFcmTokenUseCase, activity.deleteUserProfileUseCase)
  }

}
