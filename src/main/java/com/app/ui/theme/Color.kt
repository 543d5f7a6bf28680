/*
 * Defines the app's Compose colours and brushes: base colours, translucent variants made by
 * copying a colour with a new alpha, and three gradients. primaryBright and primaryDark feed both
 * the Material colour scheme in Theme.kt and backgroundGradient.
 */
package com.app.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

// Brand purples: white text on them stays readable.
val primaryBright = Color(0xFF5B3F8C)
val primaryDark = Color(0xFF2E1F4D)
/**
 * The suffix gives the opacity in percent, so alpha 0.3f is 30.
 */
val primary30 = primaryBright.copy(alpha = 0.3f)
val primary60 = primaryBright.copy(alpha = 0.6f)
val primary85 = primaryBright.copy(alpha = 0.85f)
val fadedPurple = primaryDark.copy(alpha = 0.6f)

// Accents
val velvet = Color(0xFF8E2D6B)
val WavePink = Color(0xFFE88AB0)
val progressPink = Color(0xFFEC6FA5)
val paymentPink = Color(0xFFF8DCEA)
val premiumYellow = Color(0xFFFFC83D)
val yellow = Color(0xFFFFD54F)
val tomato = Color(0xFFFF6347)
val blue = Color(0xFF1E6FD9)

// Neutrals
val backgroundWhite = Color(0xFFF7F5FA)
val darkGrey = Color(0xFF4A4A55)
val SurfaceSoftDark = Color(0xFF3A2A5C)
val SystemDividerGray = Color(0xFF6E6680)
val bookLockedBackgroundColor = Color(0xFFD9D4E3)
/**
 * Black at alpha 0.75.
 */
val overlayColor = Color.Black.copy(alpha = 0.75f)
val white10 = Color.White.copy(alpha = 0.1f)
val white30 = Color.White.copy(alpha = 0.3f)
val white40 = Color.White.copy(alpha = 0.4f)
val white50 = Color.White.copy(alpha = 0.5f)

// Gradients
val purpleGradient = Brush.horizontalGradient(listOf(Color(0xFF7B4FB8), Color(0xFFB0508F)))
/**
 * Runs from primaryBright at the top to primaryDark at the bottom.
 */
val backgroundGradient = Brush.verticalGradient(listOf(primaryBright, primaryDark))
/**
 * Fades from transparent at the top to opaque white at the bottom.
 */
val whiteGradient = Brush.verticalGradient(listOf(Color.Transparent, Color.White))
