package com.app.features.view.composables.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.app.R
import com.app.features.util.PaymentManager
import com.app.ui.theme.primaryBright
import unnamed.LocalDim

// The top-rated badge row: a mirrored feather, the rating, the top-rated label,
// the award year, and a second feather.
@Composable
private fun AppRating() {
    // IntrinsicSize.Min sizes the row to the text column's natural height, so fillMaxHeight on the
    // feathers matches the text block instead of stretching to whatever height the parent allows.
    Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
        // scale(-1f, 1f) flips only the drawing horizontally, not the layout, so this feather
        // mirrors the one on the right. Crop fills the row height and clips any overflow.
        Image(painterResource(R.drawable.payment_feather), null, Modifier.fillMaxHeight().scale(-1f, 1f), alignment = Alignment.Center, contentScale = ContentScale.Crop)
        Spacer(Modifier.width(LocalDim.current.dimens_16))
        Column(Modifier.fillMaxHeight(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = PaymentManager.getRating(),
                style = TextStyle.Default.copy(
                    color = primaryBright,
                    fontSize = LocalDim.current.font_size_50,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = (-0.02).sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 59.sp
                )
            )
            
            Text(
                text = stringResource(R.string.top_rated_app),
                style = TextStyle.Default.copy(
                    color = primaryBright,
                    fontSize = LocalDim.current.font_size_20,
                    letterSpacing = (-0.01).sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 23.sp
                )
            )
            Spacer(Modifier.height(LocalDim.current.dimens_4))

            Text(
                text = PaymentManager.getAwardYear(), style = TextStyle.Default.copy(
                    color = primaryBright,
                    fontSize = LocalDim.current.font_size_16,
                    letterSpacing = (-0.01).sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 23.sp
                )
            )
        }
        // Keep this spacer equal to the left one so the text column stays centred between the
        // feathers.
        Spacer(Modifier.width(LocalDim.current.dimens_16))
        // Same drawable as on the left but unflipped, so the pair frames the text symmetrically.
        Image(painterResource(R.drawable.payment_feather), null, Modifier.fillMaxHeight(), alignment = Alignment.Center, contentScale = ContentScale.Crop)
    }
}
