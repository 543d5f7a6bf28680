/*
 * Shows a section description as white text, padded on every side by LocalDim's dimens_16.
 */
package com.app.features.view.composables.items

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import unnamed.LocalDim

/**
 * Expanded content of a workbook info section: its description text.
 */
@Composable
fun WorkbookChildItem(modifier: Modifier, description: String) {
    // The padding is appended after the caller's modifier, so any size or background the caller
    // sets wraps the padded text.
    Text(
        text = description,
        modifier = modifier.padding(LocalDim.current.dimens_16),
        color = Color.White,
        fontSize = LocalDim.current.font_size_14
    )
}
