/*
 * Draws one achievement row of a lazy list: it picks the item by index and wraps
 * AchievementGroupItem with lines drawn behind its content. Every row gets a thin inset bottom
 * divider, and only the first row gets a thicker band across its top.
 */
package com.app.features.view.composables.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp

import com.app.features.view.composables.items.AchievementGroupItem
import com.app.ui.theme.SurfaceSoftDark
import com.app.ui.theme.SystemDividerGray
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

@Composable
fun LazyItemScope.achievementItem(
    achievementsListState: List<com.app.features.model.AchievementGroupItem>,
    navigator: DestinationsNavigator,
    index: Int
) {
    // index must lie inside achievementsListState, or this lookup throws.
    val item = achievementsListState[index]

    AchievementGroupItem(
        modifier = Modifier.drawBehind {
            val width = size.width
            val height = size.height
            // Insets the bottom divider 20 dp at each end; on a 360 px-wide row at density 1 it
            // runs from x=20 to x=340.
            val padding = 20.dp.toPx()

            drawLine(
                color = SurfaceSoftDark,
                start = Offset(padding, height),
                end = Offset(width - padding, height),
                strokeWidth = 1.dp.toPx()
            )

            if (index == 0) {
                val lineBottomSize = 4.dp.toPx()
                // Each stroke is centred on its y, so this line covers -2 to 2 dp and the next
                // covers 2 to 6 dp, forming one band that reaches 6 dp into the item.
                drawLine(
                    color = SystemDividerGray,
                    start = Offset(0f, 0f),
                    end = Offset(width, 0f),
                    strokeWidth = lineBottomSize
                )
                drawLine(
                    color = SystemDividerGray,
                    start = Offset(0f, lineBottomSize),
                    end = Offset(width, lineBottomSize),
                    strokeWidth = lineBottomSize
                )
            }
        },
        item = item,
        onClick = AchievementGroupClick(
            navigator = navigator,
            item = item
        )
    )
}
