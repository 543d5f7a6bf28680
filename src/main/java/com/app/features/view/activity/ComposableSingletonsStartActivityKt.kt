package com.app.features.view.activity

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal object ComposableSingletonsStartActivityKt {

  /**
   * lambda2 shows lambda1 inside the app theme, and StartActivity sets lambda2 as its content.
   */
  internal val lambda1: Function2<Composer, Int, Unit> = composableLambdaInstance(
    453561480,
    false,
    ComposableSingletonsStartActivityKt1()
  ) as Function2<Composer, Int, Unit>

  internal val lambda2: Function2<Composer, Int, Unit> = composableLambdaInstance(
    -661432539,
    false,
    ComposableSingletonsStartActivityKt2()
  ) as Function2<Composer, Int, Unit>

  internal val lambda3: Function2<Composer, Int, Unit> = composableLambdaInstance(
    -2005379990,
    false,
    ComposableSingletonsStartActivityKt3()
  ) as Function2<Composer, Int, Unit>

}
