/*
 * Bundles a sessions screen's state: its bottom sheet and shown session, a session marked for
 * deletion, a background image, user activity, and category and session lists.
 */
package com.app.features.viewModel

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.app.features.model.CategoryItem
import com.app.features.model.SessionItem
import com.app.features.useCase.UserAchievementActivity
import com.dokar.sheets.BottomSheetState

/**
 * Both lists are Compose snapshot lists, so in-place edits are observed without copying the whole
 * state.
 */
data class SessionState(
    val bottomSheetState : BottomSheetState,
    val bottomSheetSessionItem : SessionItem,
    val sessionSelectedForDeletion : SessionItem?,
    val backgroundImage : String,
    val userActivityState: UserAchievementActivity?,

    val categoryList: SnapshotStateList<CategoryItem>,
    val sessionsList : SnapshotStateList<SessionItem>
)
