/*
 * Draws a promotional card: a cropped background image under a column with a title, a faded
 * description, one icon-and-text row per entry in PaymentManager.bulletPoints, and a full-width
 * yellow button. A tap on the button starts a coroutine in the composition's scope, which suspends
 * on PaymentManager.openPaymentSheet. The banner takes no parameters. It holds no state of its own
 * and reads its bullet list from PaymentManager whenever it recomposes.
 */
package com.app.features.view.composables.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.app.R
import com.app.features.util.PaymentManager
import com.app.ui.theme.premiumYellow

import kotlinx.coroutines.launch

@Composable
fun PaymentBanner(
) {
    // IntrinsicSize.Min sets the box to the column's minimum intrinsic height, so the text content
    // decides the height and the background only fills it. The clip also rounds the corners of the
    // cropped image.
    Box(
        modifier = Modifier
            .height(IntrinsicSize.Min)
            .clip(RoundedCornerShape(4.dp)),
    ) {
        // The background comes first, so the Box stacks it beneath the column.
        BannerBackground()

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp, vertical = 20.dp),
        ) {

            // The list is read again on each recomposition. An empty list draws no rows, which
            // leaves only the 16dp and 5dp spacers, 21dp in all, between the description and the
            // button.
            val bulletPoints = PaymentManager.bulletPoints

            // The app_name string is passed as the format argument of unlock_app. The letter
            // spacing works out to -0.01 sp.
            Text(
                stringResource(R.string.unlock_app, stringResource(R.string.app_name)),
                style = TextStyle(
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = (-1 * 0.01).sp,
                ),
            )

            Spacer(
                modifier = Modifier.height(4.dp),
            )

            Text(
                stringResource(R.string.payment_banner_desc),
                style = TextStyle(
                    color = Color.White.copy(alpha = 0.5f),
                    fontSize = 12.sp,
                    letterSpacing = 0.sp,
                ),
            )

            Spacer(
                modifier = Modifier.height(16.dp),
            )

            // Each pair holds an icon resource and a string resource
            for ((icon, bulletPoint) in bulletPoints) {
                BulletPoint(icon, stringResource(bulletPoint))
                // This spacer follows every bullet, the last one included, so the final gap above
                // the button is 12 + 5 = 17dp.
                Spacer(
                    modifier = Modifier.height(12.dp),
                )
            }

            Spacer(
                modifier = Modifier.height(5.dp),
            )

            GoPremiumButton()
        }
    }
}

@Composable
private fun BannerBackground() {
    // ContentScale.Crop keeps the aspect ratio and cuts off whatever overflows the box. A null
    // contentDescription marks the image as decorative for accessibility services.
    Image(
        painter = painterResource(id = R.drawable.premium_banner_background),
        contentDescription = null,
        modifier = Modifier.fillMaxWidth(),
        alignment = Alignment.Center,
        contentScale = ContentScale.Crop,
    )
}

@Composable
private fun GoPremiumButton() {

    // The scope is tied to this composable's place in the composition, so a call that is still
    // running is cancelled when the button leaves it.
    val scope = rememberCoroutineScope()

    // Zero content padding lets the label use the button's full 40dp height without being
    // squeezed.
    Button(
        onClick = {
            scope.launch {
                goPremiumButtonAction()
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp),
        shape = RoundedCornerShape(11.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = premiumYellow,
        ),
        contentPadding = PaddingValues(0.dp),
        content = {
            Text(
                stringResource(id = R.string.go_premium),
                style = TextStyle(
                    color = Color.Black.copy(alpha = 0.8f),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                ),
            )
        },
    )
}

@Composable
private fun BulletPoint(
    icon: Int,
    text: String,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The icon is tinted white whatever the drawable's own colours are. The Row's Top
        // alignment keeps it beside the first line when the text wraps.
        Image(
            painter = painterResource(id = icon),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            alignment = Alignment.Center,
            contentScale = ContentScale.Fit,
            colorFilter = ColorFilter.tint(Color.White),
        )

        Text(
            text,
            style = TextStyle(
                color = Color.White,
                fontSize = 16.sp,
                letterSpacing = (-1 * 0.01).sp,
            ),
        )
    }
}

/** Opens the payment sheet. */
private suspend fun goPremiumButtonAction() {
    // The call runs inside the coroutine launched by the button and suspends it until
    // openPaymentSheet returns.
    PaymentManager.openPaymentSheet()
}
