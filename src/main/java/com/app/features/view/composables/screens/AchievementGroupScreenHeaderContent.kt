/*
 * Composes the header item of the achievement lazy list. The left tappable group raises
 * showAchievementsDialog. The right tappable group builds a plain-text share intent from the view
 * model's current user activity and launches it. All state it touches belongs to the caller: the
 * two flags and the launcher arrive as parameters, and this function only reads or writes them. As
 * an extension on LazyItemScope, it can only be called inside an item block of a lazy list.
 */
package com.app.features.view.composables.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.app.R
import com.app.core.extension.clickableNoRipple
import com.app.features.viewModel.AchievementGroupViewModel

import unnamed.LocalDim

/**
 * Header of the achievement list: the title with an info icon that opens the achievements info
 * dialog, and "share progress", which opens a share chooser through activityLauncher. A second
 * chooser is blocked until the launcher result sets isShareActivityDone back to true.
 */
@Composable
fun LazyItemScope.achievementHeader(
    model: AchievementGroupViewModel,
    context: Context,
    isShareActivityDone: MutableState<Boolean>,
    activityLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    showAchievementsDialog: MutableState<Boolean>,
) {
    Spacer(Modifier.height(12.dp))
    // SpaceBetween pushes the title group to the start and the share group to the end.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only sets the flag; showing the dialog is left to whoever observes it.
        Row(
            modifier = Modifier.clickableNoRipple { showAchievementsDialog.value = true },
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.achievements),
                color = Color.White,
                fontSize = LocalDim.current.font_size_16,
                letterSpacing = (-0.01).sp
            )
            Spacer(Modifier.width(5.dp))
            // Unlike the share icon, this one carries a content description.
            Image(
                painter = painterResource(R.drawable.ic_info),
                contentDescription = stringResource(R.string.icon_achievement_info),
                modifier = Modifier.size(LocalDim.current.dimens_16)
            )
        }
        Row(
            modifier = Modifier.clickableNoRipple {
                // While the flag is false, the tap is ignored entirely and no intent is built.
                if (isShareActivityDone.value) {
                    // Read at tap time, not at composition, so the shared numbers are the latest
                    // ones. A null activity shares 0 sessions and a day streak of 0.
                    val activity = model.userActivity.value
                    val appName = context.getString(R.string.app_name)
                    val sendIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_SUBJECT, appName)
                        // The format arguments in order are session count, day streak, app name
                        // and store link; they must match the placeholders in
                        // share_achievements_text.
                        putExtra(
                            Intent.EXTRA_TEXT,
                            context.getString(
                                R.string.share_achievements_text,
                                activity?.sessions ?: 0,
                                activity?.dayStreak ?: 0,
                                appName,
                                context.getString(R.string.appStoreRateUrlGoogle)
                            )
                        )
                    }
                    // Cleared before launching, so a second quick tap that arrives before the
                    // chooser appears is already blocked.
                    isShareActivityDone.value = false
                    // createChooser shows the system picker even when the user has set a default
                    // app for sharing text.
                    activityLauncher.launch(Intent.createChooser(sendIntent, context.getString(R.string.share_using)))
                }
            },
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Decorative; the text next to it names the action.
            Image(
                painter = painterResource(R.drawable.ic_share),
                contentDescription = null,
                modifier = Modifier.size(LocalDim.current.dimens_16)
            )
            Spacer(Modifier.width(5.dp))
            Text(
                text = stringResource(R.string.share_progress),
                color = Color.White,
                fontSize = LocalDim.current.font_size_12
            )
        }
    }
    // Adds the same spacing below the header as above it.
    Spacer(Modifier.height(12.dp))
}
