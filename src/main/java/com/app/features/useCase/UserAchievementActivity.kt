package com.app.features.useCase

/**
 * The user's listening counters: sessions listened, current day streak, seconds listened and
 * streak freezes held.
 */
data class UserAchievementActivity(
    val sessions: Int,
    val dayStreak: Int,
    val seconds: Int,
    val numStreakFreeze: Int,
)
