package com.app.features.view.composables.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.app.core.extension.clickableNoRipple
import com.app.ui.theme.primaryBright

/**
 * Fills the screen with a progress spinner while something loads. With [hasBackground] the content
 * under it is covered; the layout takes the taps either way.
 */
@Composable
fun LoadingLayout(hasBackground: Boolean = true, color: Color = primaryBright) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(if (hasBackground) Color.White else Color.Transparent)
            .clickableNoRipple { },
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(color = color)
    }
}
