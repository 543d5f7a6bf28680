package com.app.features.view.activity

import androidx.compose.runtime.Composable

import com.app.features.util.TopBarManager

internal object ComposableSingletonsMainActivityKt {

  /**
   * Built once with this object and reused, so every use gets the same lambda instance.
   */
  internal val lambda1: @Composable () -> Unit = { TopBarManager.TopBar() }

}
