package com.app.features.view.composables.items

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

import com.app.core.extension.clickableNoRipple

import unnamed.LocalDim

/**
 * Header row of a workbook info section; tapping it calls onClick, which expands or collapses the
 * section.
 */
@Composable
fun WorkoutInfoItem(modifier: Modifier, title: String, onClick: () -> Unit) {
    Text(
        text = title,
        modifier = modifier
            .clickableNoRipple(onClick)
            .padding(horizontal = LocalDim.current.dimens_16, vertical = LocalDim.current.dimens_16),
        color = Color.White,
        fontSize = LocalDim.current.font_size_16,
        fontWeight = FontWeight.Bold
    )
}
