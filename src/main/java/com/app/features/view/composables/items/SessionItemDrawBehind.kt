package com.app.features.view.composables.items

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

/**
 * Draws the 1 dp divider along the bottom edge of a session row, raised by half its width so the
 * stroke stays inside the row.
 */
fun DrawScope.sessionItemDrawBehind() {
    val strokeWidth = 1.dp.toPx()
    val y = size.height - strokeWidth / 2
    drawLine(
        color = Color.Gray,
        start = Offset(0f, y),
        end = Offset(size.width, y),
        strokeWidth = strokeWidth
    )
}
