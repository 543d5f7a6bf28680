/*
 * Gathers fixed dp spacings and sp text sizes in one class, so composables read them through
 * LocalDim instead of writing literals. Each name carries its value: dimens_N is N dp and
 * font_size_N is N sp. A caller can change any of them through the constructor, and
 * HarmonyAppTheme uses the defaults.
 */
package unnamed

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The app's spacing and text sizes, provided by HarmonyAppTheme through [LocalDim].
 */
class Dimensions(
    val dimens_1: Dp = 1.dp,
    val dimens_2: Dp = 2.dp,
    val dimens_3: Dp = 3.dp,
    val dimens_4: Dp = 4.dp,
    val dimens_5: Dp = 5.dp,
    val dimens_6: Dp = 6.dp,
    val dimens_8: Dp = 8.dp,
    val dimens_10: Dp = 10.dp,
    val dimens_11: Dp = 11.dp,
    val dimens_12: Dp = 12.dp,
    val dimens_13: Dp = 13.dp,
    val dimens_14: Dp = 14.dp,
    val dimens_16: Dp = 16.dp,
    val dimens_17: Dp = 17.dp,
    val dimens_18: Dp = 18.dp,
    val dimens_20: Dp = 20.dp,
    val dimens_21: Dp = 21.dp,
    val dimens_22: Dp = 22.dp,
    val dimens_24: Dp = 24.dp,
    val dimens_28: Dp = 28.dp,
    val dimens_30: Dp = 30.dp,
    val dimens_32: Dp = 32.dp,
    val dimens_36: Dp = 36.dp,
    val dimens_40: Dp = 40.dp,
    val dimens_42: Dp = 42.dp,
    val dimens_44: Dp = 44.dp,
    val dimens_50: Dp = 50.dp,
    val dimens_56: Dp = 56.dp,
    val dimens_68: Dp = 68.dp,
    val dimens_72: Dp = 72.dp,
    val dimens_73: Dp = 73.dp,
    val dimens_101: Dp = 101.dp,
    val dimens_150: Dp = 150.dp,
    val font_size_10: TextUnit = 10.sp,
    val font_size_12: TextUnit = 12.sp,
    val font_size_13: TextUnit = 13.sp,
    val font_size_14: TextUnit = 14.sp,
    val font_size_15: TextUnit = 15.sp,
    val font_size_16: TextUnit = 16.sp,
    val font_size_17: TextUnit = 17.sp,
    val font_size_18: TextUnit = 18.sp,
    val font_size_20: TextUnit = 20.sp,
    val font_size_22: TextUnit = 22.sp,
    val font_size_24: TextUnit = 24.sp,
    val font_size_26: TextUnit = 26.sp,
    val font_size_32: TextUnit = 32.sp,
    val font_size_40: TextUnit = 40.sp,
    val font_size_50: TextUnit = 50.sp
) {
    // NONE and HAIRLINE live in the companion, not the constructor, so they cannot be changed per
    // instance and are read as Dimensions.NONE and Dimensions.HAIRLINE.
    companion object {
        val NONE: Dp = 0.dp
        val HAIRLINE: Dp = 1.dp
    }
}

/**
 * With staticCompositionLocalOf, providing a new value recomposes the whole subtree under the
 * provider, not only the composables that read it. The default Dimensions() applies wherever no
 * provider is present, for example in a composable outside HarmonyAppTheme.
 */
val LocalDim: ProvidableCompositionLocal<Dimensions> = staticCompositionLocalOf { Dimensions() }

