package com.app.features.view.activity

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal object ComposableSingletonsMainActivityKt {

  /**
   * Built once with this object and reused, so every use gets the same lambda instance.
   */
  internal val lambda1: Function2<Composer, Int, Unit> = composableLambdaInstance(
    -115583360,
    false,
    ComposableSingletonsMainActivityKt1()
  ) as Function2<Composer, Int, Unit>

}
