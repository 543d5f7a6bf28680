package com.app.features.view.activity

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import kotlin.jvm.internal.Lambda

// Content set by MainActivity.onCreate: the main screen with the activity's use cases.
internal class MainActivityOnCreate11(private val activity: MainActivity) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {

  override fun invoke(composer: Composer, changed: Int) {
    if ((changed and 0xb) == 2 && composer.skipping) {
      composer.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(
          -615097436, changed, -1,
          "com.app.features.view.activity.MainActivity.onCreate.<anonymous>.<anonymous> (MainActivity.kt:125)"
        )
      }
      // The use cases are read from the activity on each run, not captured when this lambda was
      // made.
      MainScreen(activity.addFcmTokenUseCase, activity.deleteUserProfileUseCase, composer, 0)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }

}
