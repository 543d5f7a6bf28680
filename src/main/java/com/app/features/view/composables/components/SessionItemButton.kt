/*
 * Draws a compact pill: a 22dp-high row with a translucent white rounded background, a 10dp icon
 * and a white label, both taken from resource ids. A tap anywhere on the pill calls the callback,
 * with no ripple feedback.
 */
package com.app.features.view.composables.components

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.core.extension.clickableNoRipple
import unnamed.LocalDim

/** A small pill of a session row (download, favorite, info): an icon and a label. */
@Composable
fun SessionItemButton(
    modifier: Modifier = Modifier,
    @DrawableRes iconId: Int,
    @StringRes textId: Int,
    onClickListener: () -> Unit,
) {
    // The modifier order matters. Height, background and click come before the padding, so the
    // horizontal padding is inside both the tinted area and the tap target. The 11dp corner radius
    // is half of the 22dp height, which makes the ends fully round.
    Row(
        modifier = modifier
            .height(22.dp)
            .background(color = Color.White.copy(0.1f), shape = RoundedCornerShape(11.dp))
            .clickableNoRipple { onClickListener.invoke() }
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The icon has no contentDescription, so accessibility services announce only the text
        // label. ContentScale.Fit keeps the drawable's proportions inside the 10dp square.
        Image(
            painter = painterResource(id = iconId),
            contentDescription = null,
            modifier = Modifier.size(10.dp),
            contentScale = ContentScale.Fit
        )
        // Setting letterSpacing to 0.sp explicitly overrides whatever spacing the text style would
        // otherwise bring.
        Text(
            text = stringResource(id = textId),
            color = Color.White,
            fontSize = LocalDim.current.font_size_12,
            letterSpacing = 0.sp
        )
    }
}
