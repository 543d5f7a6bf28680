package com.app.features.util

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * State of the first-visit onboarding overlay on the sessions list: whether it may show, and where
 * the session row's buttons it points at were measured.
 */
object ScreenOverlayManager {
    val onSessionsFirst: MutableState<Boolean> = mutableStateOf(true)
    val offsetsCalculated: MutableState<Boolean> = mutableStateOf(false)
    val sessionsLoaded: MutableState<Boolean> = mutableStateOf(false)
    /** Mirrors AppPreferences' overlay-done flag (AppPreferences.setOverlayDone keeps it in step). */
    val overlayFlowIsDone: MutableState<Boolean> = mutableStateOf(!AppPreferences.isFirstTimeInSessions())
    val topOffsetForSession: MutableState<Dp> = mutableStateOf(0.dp)
    val downloadImageLeftOffset: MutableState<Dp> = mutableStateOf(0.dp)
    val favoritesLeftOffset: MutableState<Dp> = mutableStateOf(0.dp)
    val favoritesTopOffset: MutableState<Dp> = mutableStateOf(0.dp)
}

private val sessionOffsetsCalculated = mutableStateOf(false)
private val favoritesOffsetsCalculated = mutableStateOf(false)

/** Whether the download button's position on the sessions list has been measured (one state). */
fun isSessionOffsetsCalculated(): MutableState<Boolean> = sessionOffsetsCalculated

/** Whether the favorites button's position on the sessions list has been measured (one state). */
fun isFavoritesOffsetsCalculated(): MutableState<Boolean> = favoritesOffsetsCalculated
