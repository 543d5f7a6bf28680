/*
 * Shows text as 14 sp, semi-bold and white, sized from LocalDim.
 */
package com.app.features.view.composables.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

import unnamed.LocalDim

/**
 * Title text: 14 sp, semi-bold, white.
 */
@Composable
fun TextTitle14SemiBoldWhite(modifier: Modifier, text: String, textAlign: TextAlign? = null) {
    // A null textAlign leaves the Text default alignment in place.
    Text(
        text = text,
        modifier = modifier,
        color = Color.White,
        fontSize = LocalDim.current.font_size_14,
        fontWeight = FontWeight.SemiBold,
        textAlign = textAlign
    )
}
