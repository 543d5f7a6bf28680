package com.app.features.repository

import com.app.features.useCase.UserAchievementActivity

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The signed-in user's listening counters as last reported by the server, shared by the screens
 * that show them. The profile sets them; each recorded listen or seconds update changes them.
 */
interface AchievementRepository {

    interface ILocal {
        val userActivity: StateFlow<UserAchievementActivity?>
        fun setUserActivity(activity: UserAchievementActivity?)
        fun updateUserActivity(update: (UserAchievementActivity) -> UserAchievementActivity)
    }

    @Singleton
    class Local @Inject constructor() : ILocal {

        override val userActivity = MutableStateFlow<UserAchievementActivity?>(null)

        override fun setUserActivity(activity: UserAchievementActivity?) {
            userActivity.value = activity
        }

        /** Applies update to the counters; nothing happens before they were first set. */
        override fun updateUserActivity(update: (UserAchievementActivity) -> UserAchievementActivity) {
            userActivity.value = userActivity.value?.let(update)
        }
    }
}
