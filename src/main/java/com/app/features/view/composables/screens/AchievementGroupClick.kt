/*
 * Wraps navigation to one group's achievement screen as a plain () -> Unit, so a row can take it
 * directly as onClick.
 */
package com.app.features.view.composables.screens

import com.app.features.model.AchievementGroupItem
import com.app.features.view.composables.destinations.AchievementScreenDestination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/**
 * Row click of an achievement group: opens the group's achievements.
 */
class AchievementGroupClick(
    private val navigator: DestinationsNavigator,
    private val item: AchievementGroupItem
) : () -> Unit {
    override fun invoke() {
        // onlyIfResumed ignores taps that arrive while the current entry is not resumed, for
        // example during a transition.
        navigator.navigate(AchievementScreenDestination(item), onlyIfResumed = true)
    }
}
