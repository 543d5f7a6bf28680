package com.app.features.view.activity

import androidx.compose.runtime.Composable

internal object ComposableSingletonsStartActivityKt {

  /**
   * lambda2 shows lambda1 inside the app theme, and StartActivity sets lambda2 as its content.
   */
  internal val lambda1: @Composable () -> Unit = { StartScreen() }

  internal val lambda2: @Composable () -> Unit = { ComposableSingletonsStartActivityKt2()() }

  internal val lambda3: @Composable () -> Unit = {}

}
