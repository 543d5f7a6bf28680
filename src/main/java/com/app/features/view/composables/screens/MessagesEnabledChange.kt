package com.app.features.view.composables.screens

import android.content.Context

import com.app.R
import com.app.features.util.AppPreferences
import com.app.features.viewModel.AchievementGroupViewModel

/**
 * Switch handler for achievement messages: moves the switch, stores the choice as the ignore
 * preference the page reads on entry, and tells the server.
 */
class MessagesEnabledChange(
    private val achievementGroupViewModel: AchievementGroupViewModel,
    private val context: Context
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        achievementGroupViewModel.setMessagesEnabled(enabled)
        AppPreferences.ignoreAchievements = !enabled
        achievementGroupViewModel.setAchievementStatus(context.getString(R.string.app_name_server), enabled)
    }
}
