/*
 * Wraps PictureAlertDialog with the achievements logo and the growth-and-development texts. It
 * passes the caller's setShowDialog through unchanged.
 */
package com.app.features.view.composables.dialogs

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.app.R

/**
 * Explains achievements ("growth & development"). Closing it calls setShowDialog(false).
 */
@Composable
fun AchievementInfoCustomDialog(setShowDialog: (Boolean) -> Unit) {
    PictureAlertDialog(
        setShowDialog = setShowDialog,
        image = R.drawable.logo_achievements,
        title = stringResource(R.string.growth_development),
        text = stringResource(R.string.achievement_info_text)
    )
}
