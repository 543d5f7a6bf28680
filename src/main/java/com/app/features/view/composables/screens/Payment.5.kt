package com.app.features.view.composables.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.R
import com.app.features.util.PaymentManager
import com.app.ui.theme.darkGrey
import com.app.ui.theme.paymentPink
import com.app.ui.theme.primaryBright
import unnamed.localDim

// Title, subtitle and the bullet-point list section of the payment view.
@Composable
private fun TitleAndBulletList()
{
    // unlock_app takes app_name as a format argument, so that string resource needs a matching
    // placeholder.
    Text(
        modifier = Modifier,
        text = stringResource(R.string.unlock_app, stringResource(R.string.app_name)),
        style = TextStyle.Default.copy(
            color = primaryBright,
            fontSize = localDim.current.font_size_20_XSAIIZE,
            fontWeight = FontWeight.Bold,
            letterSpacing = (-0.01).sp,
            textAlign = TextAlign.Center, lineHeight = 23.sp
        )
    )

    Spacer(modifier = Modifier.height(localDim.current.dimens_6_D9Ej5fM))
    Text(
        modifier = Modifier,
        text = stringResource(R.string.payment_subtitle),
        style = TextStyle.Default.copy(
            color = darkGrey,
            fontSize = localDim.current.font_size_16_XSAIIZE,
            letterSpacing = (-0.01).sp,
            textAlign = TextAlign.Center, lineHeight = 23.sp
        )
    )

    // The pink box below has two paddings. The first, applied before the background, keeps the
    // pink away from the screen sides. The second, applied after, spaces the bullets inside the
    // pink.
    Spacer(modifier = Modifier.height(localDim.current.dimens_24_D9Ej5fM))

    // BULLET POINTS
    Column(
        modifier = Modifier
            .wrapContentSize()
            .padding(
                horizontal = localDim.current.dimens_24_D9Ej5fM,
                vertical = 0.dp
            )
            .background(
                color = paymentPink,
                shape = RoundedCornerShape(localDim.current.dimens_10_D9Ej5fM)
            )
            .padding(
                horizontal = localDim.current.dimens_16_D9Ej5fM,
                vertical = localDim.current.dimens_20_D9Ej5fM
            ),
        verticalArrangement = Arrangement.spacedBy(localDim.current.dimens_16_D9Ej5fM),
        horizontalAlignment = Alignment.Start
    ) {
        // Each entry pairs a drawable resource id (first) with a string resource id (second). An
        // empty list leaves only the padded pink box.
        for (point in PaymentManager.bulletPoints) {
            // Top alignment keeps the icon level with the first line when a bullet's text wraps.
            Row(
                modifier = Modifier,
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Center
            ) {
                // A null description makes screen readers skip the icon. The text beside it
                // carries the meaning.
                Image(
                    painter = painterResource(point.first),
                    contentDescription = null,
                    modifier = Modifier
                        .height(localDim.current.dimens_16_D9Ej5fM)
                )

                Spacer(modifier = Modifier.width(localDim.current.dimens_8_D9Ej5fM))
                Text(
                    modifier = Modifier,
                    text = stringResource(point.second),
                    style = TextStyle.Default.copy(
                        color = primaryBright,
                        fontSize = localDim.current.font_size_16_XSAIIZE,
                        letterSpacing = (-0.01).sp,
                        textAlign = TextAlign.Start, lineHeight = 23.sp,
                    )
                )
            }
        }
    }
}
