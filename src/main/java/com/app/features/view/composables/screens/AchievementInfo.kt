package com.app.features.view.composables.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel

import com.app.R
import com.app.core.extension.findActivity
import com.app.features.model.AchievementItem
import com.app.features.view.composables.dialogs.PictureAlertDialog
import com.app.features.view.composables.navigation.MainNavGraph
import com.app.features.viewModel.AchievementGroupViewModel
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/**
 * One achievement as an achievement message: its name, progress line and description. A reached
 * ("Completed") achievement also offers "don't show again", which turns achievement messages off
 * as the switch on the achievements page does. Closing the dialog leaves the screen.
 */
@MainNavGraph
@Composable
fun AchievementInfo(achievement: AchievementItem, navigator: DestinationsNavigator) {
    val context = LocalContext.current
    val model: AchievementGroupViewModel =
        viewModel(viewModelStoreOwner = context.findActivity() as ViewModelStoreOwner)

    val onAnswer: (Boolean) -> Unit = { dontShowAgain ->
        if (dontShowAgain) MessagesEnabledChange(model, context)(false)
    }

    PictureAlertDialog(
        setShowDialog = { if (!it) navigator.popBackStack() },
        image = R.drawable.logo_achievements,
        title = achievement.name,
        text = achievement.description,
        optionalText = achievement.progressTitle ?: "",
        onConfirm = onAnswer,
        onCancel = onAnswer,
        showIgnoreOption = achievement.status == "Completed"
    )
}
