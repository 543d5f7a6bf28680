/*
 * Lays out one favorite as a fixed-height row: a remote thumbnail loaded by Coil, the name taking
 * the leftover width, and a star that reports taps to the caller. The caller's modifier comes
 * first in the chain, so its click covers the whole row, while the star handles its own taps.
 */
package com.app.features.view.composables.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.size.Size
import com.app.R
import com.app.core.extension.clickableNoRipple
import com.app.features.model.SessionItem
import com.app.features.util.asyncImageBuilder
import unnamed.LocalDim

/**
 * A row of the favorites list: the session's artwork and name, and a filled star that removes it
 * from the favorites. A tap elsewhere on the row does what [modifier] says (play).
 */
@Composable
fun FavoriteItem(modifier: Modifier, favorite: SessionItem, onFavoriteClick: () -> Unit) {
    // A height of 73 dp minus 8 dp of vertical padding on each side leaves 57 dp, which fits the
    // 56 dp thumbnail centred vertically.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(73.dp)
            .padding(horizontal = LocalDim.current.dimens_16, vertical = LocalDim.current.dimens_8),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // The image is requested at 256 by 256 pixels and cropped to fill the square slot; the
        // same placeholder drawable shows while loading and if loading fails, so the slot is never
        // left blank.
        AsyncImage(
            model = asyncImageBuilder(favorite.sessionImageUrl, Size(256, 256)),
            contentDescription = favorite.audioFileName,
            modifier = Modifier.size(LocalDim.current.dimens_56),
            placeholder = painterResource(R.drawable.ic_placeholder),
            error = painterResource(R.drawable.ic_placeholder),
            contentScale = ContentScale.Crop
        )
        Spacer(modifier = Modifier.width(LocalDim.current.dimens_12))
        // weight(1f) gives the name whatever width the fixed image, spacers and star leave. Long
        // names wrap to two lines and then end in an ellipsis instead of pushing the star off the
        // row, and a null name shows as empty.
        Text(
            text = favorite.audioFileName ?: "",
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontSize = LocalDim.current.font_size_14,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
        Spacer(modifier = Modifier.width(LocalDim.current.dimens_12))
        Image(
            painter = painterResource(R.drawable.star_filled),
            contentDescription = stringResource(R.string.remove),
            modifier = Modifier
                .size(LocalDim.current.dimens_20)
                .clickableNoRipple { onFavoriteClick() }
        )
    }
}
