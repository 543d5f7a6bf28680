/*
 * Draws a category tile as a Box. The image fills the tile and is cropped, and the name sits at
 * the bottom center on top of it. The tile's size comes entirely from the caller's modifier; the
 * Box adds only rounded clipping and the tap handler.
 */
package com.app.features.view.composables.items

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import coil.compose.AsyncImage

import com.app.R
import com.app.core.extension.clickableNoRipple
import com.app.features.util.asyncImageBuilder

import unnamed.LocalDim

/**
 * Square category tile: the category image with its name over the bottom. Tapping it calls
 * onItemClick.
 */
@Composable
fun CategoryItem(
    modifier: Modifier,
    item: com.app.features.model.CategoryItem,
    onItemClick: () -> Unit
) {
    // The clip applies to everything drawn inside, so the cropped image also gets the rounded
    // corners.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(LocalDim.current.dimens_8))
            .clickableNoRipple(onItemClick),
        contentAlignment = Alignment.BottomCenter
    ) {
        // ContentScale.Crop fills the tile without stretching and cuts off whatever does not fit
        // its aspect ratio.
        AsyncImage(
            model = asyncImageBuilder(item.imageUrl),
            contentDescription = item.name,
            modifier = Modifier.fillMaxSize(),
            placeholder = painterResource(R.drawable.ic_placeholder),
            error = painterResource(R.drawable.ic_placeholder),
            contentScale = ContentScale.Crop
        )
        // Composed after the image, so it is drawn on top; contentAlignment places it at the
        // bottom.
        Text(
            text = item.name,
            modifier = Modifier.padding(LocalDim.current.dimens_8),
            color = Color.White,
            fontSize = LocalDim.current.font_size_16,
            textAlign = TextAlign.Center
        )
    }
}
