package com.app.features.view.composables.screens

/**
 * What the achievement group page shows: nothing yet, the log-in prompt, the user's achievements,
 * or the no-connection notice.
 */
enum class AchievementGroupScreenState { INITIAL, NOT_LOGGED_IN, LOGGED_IN, NO_INTERNET }
