/*
 * Wraps a Material 3 button so that a gradient brush, rather than a container colour, paints its
 * face, with the label centred on top.
 */
package com.app.features.view.composables.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import unnamed.LocalDim

/** A rounded button filled with [gradient] instead of a plain colour; [text] is its label. */
@Composable
fun GradientButton(
    gradient: Brush,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    text: @Composable () -> Unit,
) {
    // A transparent container and zero content padding let the inner box reach the button's edges
    // so the gradient shows in full, and the rounded shape clips it at the corners.
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(LocalDim.current.dimens_8),
        colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
        contentPadding = PaddingValues()
    ) {
        // fillMaxSize makes the box as large as the button allows, which is set by the caller's
        // modifier and the button's minimum size.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(gradient),
            contentAlignment = Alignment.Center
        ) {
            text()
        }
    }
}
