/*
 * Shows the achievements of one group as a lazy column of AchievementItem rows. Each row navigates
 * to AchievementInfo and passes its achievement as the argument. The list comes from the
 * navigation argument and is not reloaded here, so it shows the group as it was when the screen
 * was opened.
 */
package com.app.features.view.composables.screens

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.app.R
import com.app.core.extension.onBackPressed
import com.app.core.extension.topPadding
import com.app.features.model.AchievementGroupItem
import com.app.features.util.TopBarManager
import com.app.features.view.composables.destinations.AchievementInfoDestination
import com.app.features.view.composables.items.AchievementItem
import com.app.features.view.composables.navigation.MainNavGraph
import com.app.ui.theme.primaryBright
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

import unnamed.LocalDim

/**
 * The achievements of one group as a vertical path; tapping one opens its info.
 */
@MainNavGraph
@Composable
fun AchievementScreen(achievementGroup: AchievementGroupItem, navigator: DestinationsNavigator) {
    // Null when no back-dispatcher owner is provided; it is passed to onBackPressed as is.
    val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher

    // The group name becomes the title, and the back icon goes through the navigator's
    // onBackPressed extension together with the dispatcher.
    TopBarManager.SetupTopBar(
        title = achievementGroup.name,
        navigationIconResId = R.drawable.ic_back,
        onNavigationIconClick = { navigator.onBackPressed(dispatcher) }
    )

    // The padding is a modifier, not contentPadding, so it shrinks the visible list area itself
    // instead of padding the scrolled content.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(primaryBright)
            .topPadding()
            .padding(horizontal = LocalDim.current.dimens_16, vertical = LocalDim.current.dimens_16)
    ) {
        // isLast is true only for the final index, for example index 4 of 5 achievements; an empty
        // group composes no rows. Each tap uses onlyIfResumed, so taps during a transition are
        // ignored.
        itemsIndexed(achievementGroup.achievements) { index, achievement ->
            AchievementItem(
                modifier = Modifier.fillMaxWidth(),
                item = achievement,
                onClickListener = {
                    navigator.navigate(AchievementInfoDestination(achievement), onlyIfResumed = true)
                },
                isLast = index == achievementGroup.achievements.lastIndex
            )
        }
    }
}
