package com.app.features.view.activity

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.app.ui.theme.HarmonyAppTheme

import kotlin.jvm.internal.Lambda

// Root content of StartActivity: the app theme wrapping lambda1.
internal class ComposableSingletonsStartActivityKt2 : Lambda<Unit>(2), Function2<Composer, Int, Unit> {

  override fun invoke(composer: Composer, changed: Int) {
    // When changed masked with 0xb equals 2 and the composer allows skipping, nothing this group
    // reads has changed, so the earlier output is kept.
    if ((changed and 0xb) == 2 && composer.skipping) {
      composer.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(
          -661432539, changed, -1,
          "com.app.features.view.activity.ComposableSingletons\$StartActivityKt.lambda-2.<anonymous> (StartActivity.kt:76)"
        )
      }
      HarmonyAppTheme(ComposableSingletonsStartActivityKt.lambda1, composer, 6)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }

}
