/*
 * Draws a drawable resource, the main background by default, as a decorative full-size image with
 * no content description.
 */
package com.app.features.view.composables.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.app.R

/** The screen's background picture, cropped to fill the whole area behind the content. */
@Composable
fun BackgroundImage(@DrawableRes image: Int = R.drawable.main_background) {
    // Crop scales the picture to cover both dimensions and clips the overflow, so it keeps its
    // aspect ratio and leaves no empty bands.
    Image(
        painter = painterResource(id = image),
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop
    )
}
