package com.app.features.view.composables.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.app.R
import com.app.features.util.AppPreferences
import com.app.features.util.PaymentManager
import com.app.ui.theme.darkGrey
import com.app.ui.theme.primaryBright
import unnamed.LocalDim

@Composable
private fun PerkList() {
    Column(
        verticalArrangement = Arrangement.spacedBy(LocalDim.current.dimens_20),
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = LocalDim.current.dimens_36)
    ) {
        Text(
            text = stringResource(R.string.what_will_you_get),
            style = TextStyle.Default.copy(
                color = primaryBright,
                fontSize = LocalDim.current.font_size_20,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-0.01).sp,
                textAlign = TextAlign.Center,
                lineHeight = 23.sp
            )
        )
        Spacer(modifier = Modifier.height(LocalDim.current.dimens_4))
        // The last perk is not listed here
        PaymentManager.perks.dropLast(1).forEach {
            Perk(
                icon = it.first,
                title = stringResource(it.second),
                description = stringResource(it.third)
            )
        }
    }
}

@Composable
private fun Perk(
    icon: Int, title: String, description: String
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.height(LocalDim.current.dimens_21),
            alignment = Alignment.Center,
            contentScale = ContentScale.Crop
        )
        Spacer(modifier = Modifier.height(LocalDim.current.dimens_6))
        Text(
            text = title,
            style = TextStyle.Default.copy(
                color = primaryBright,
                fontSize = LocalDim.current.font_size_16,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-0.01).sp,
                textAlign = TextAlign.Center,
                lineHeight = 23.sp
            )
        )
        Spacer(modifier = Modifier.height(LocalDim.current.dimens_2))
        Text(
            text = description,
            style = TextStyle.Default.copy(
                color = darkGrey,
                fontSize = LocalDim.current.font_size_12,
                textAlign = TextAlign.Center,
                lineHeight = 16.sp
            )
        )
    }
}

private fun skipIntro() {
    AppPreferences.setFirstTimeInMain(false)
}
