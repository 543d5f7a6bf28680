package com.app.features.view.composables.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.app.R
import com.app.ui.theme.backgroundWhite
import com.app.ui.theme.primaryBright
import kotlinx.coroutines.launch
import unnamed.LocalDim

@Composable
private fun RedeemGiftButton()
{
    // The scope is bound to this composition, so a redeem action still running is cancelled when
    // the button leaves the screen.
    val coroutineScope = rememberCoroutineScope()
    // Each click starts its own coroutine, and nothing here blocks further taps, so several redeem
    // actions can run at the same time.
    OutlinedButton(
        onClick = { coroutineScope.launch { redeemGiftButtonAction() } },
        modifier = Modifier
            .fillMaxWidth()
            .height(LocalDim.current.dimens_40)
            .background(backgroundWhite),
        shape = RoundedCornerShape(8.dp),
        border =  BorderStroke(LocalDim.current.dimens_2, primaryBright),
    ) { Text(stringResource(R.string.redeem_gift_membership),
        style = MaterialTheme.typography.bodyMedium,
        color = primaryBright) }
}
