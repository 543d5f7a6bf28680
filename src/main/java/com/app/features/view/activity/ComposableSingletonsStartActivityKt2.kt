package com.app.features.view.activity

import androidx.compose.runtime.Composable

import com.app.ui.theme.HarmonyAppTheme

// Root content of StartActivity: the app theme wrapping lambda1.
internal class ComposableSingletonsStartActivityKt2 {

  @Composable
  operator fun invoke() {
      HarmonyAppTheme(ComposableSingletonsStartActivityKt.lambda1)
  }

}
