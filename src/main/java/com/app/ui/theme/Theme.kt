/*
 * Builds the app's Material 3 light colour scheme from the Color.kt constants. It wraps the
 * content in that scheme and provides a Dimensions instance under LocalDim.
 */
package com.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import unnamed.Dimensions
import unnamed.LocalDim

private val HarmonyColorScheme = lightColorScheme(
    primary = primaryBright,
    onPrimary = Color.White,
    primaryContainer = primaryDark,
    onPrimaryContainer = Color.White,
    secondary = velvet,
    onSecondary = Color.White,
    tertiary = WavePink,
    background = backgroundWhite,
    onBackground = primaryDark,
    surface = Color.White,
    onSurface = primaryDark,
    error = tomato
)

@Composable
fun HarmonyAppTheme(content: @Composable () -> Unit) {
    // Each composition of the theme provides a new Dimensions built with all defaults.
    CompositionLocalProvider(LocalDim provides Dimensions()) {
        MaterialTheme(colorScheme = HarmonyColorScheme, content = content)
    }
}
