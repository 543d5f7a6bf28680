/*
 * Draws the footer row of a lazy list: a white label beside a switch, with 12 dp spacers above and
 * below. The switch shows the view model's isMessagesEnabled value. Its change callback is built
 * by MessagesEnabledChange from that view model and the context passed in.
 */
package com.app.features.view.composables.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.app.R
import com.app.features.viewModel.AchievementGroupViewModel
import com.app.ui.theme.primaryBright

import unnamed.LocalDim

@Composable
fun LazyItemScope.achievementFooter(
    achievementGroupViewModel: AchievementGroupViewModel,
    context: Context
) {
    Spacer(Modifier.height(12.dp))

    //Включить и отключить уведомления
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label takes the room the spacer and the switch leave, so a long one wraps.
        Text(
            stringResource(R.string.growth_development_messages),
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontSize = LocalDim.current.font_size_16,
            letterSpacing = (-0.01).sp,
            textAlign = TextAlign.Start,
            lineHeight = 23.sp
        )

        // Keeps at least 4 dp between the label and the switch, since SpaceBetween adds no gap
        // once the weighted label takes all the free width.
        Spacer(Modifier.width(4.dp))

        // Compose's Switch holds no state of its own, so it only flips on screen when
        // isMessagesEnabled changes after the callback runs.
        Switch(
            checked = achievementGroupViewModel.isMessagesEnabled,
            onCheckedChange = MessagesEnabledChange(achievementGroupViewModel, context),
            colors = SwitchDefaults.colors(
                checkedThumbColor = primaryBright,
                checkedTrackColor = Color.White
            )
        )
    }
    // Matches the top spacer, so the row has an equal 12 dp gap above and below.
    Spacer(Modifier.height(12.dp))
}
