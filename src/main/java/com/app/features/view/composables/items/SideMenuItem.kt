package com.app.features.view.composables.items

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.app.core.extension.clickableNoRipple
import com.app.features.model.DrawerItem

import unnamed.LocalDim

/**
 * One side menu entry: its title, the whole row tappable.
 */
@Composable
fun SideMenuItem(item: DrawerItem, onClick: () -> Unit) {
    Text(
        text = item.title,
        modifier = Modifier
            .fillMaxWidth()
            .clickableNoRipple(onClick)
            .padding(horizontal = LocalDim.current.dimens_16, vertical = LocalDim.current.dimens_14),
        color = Color.White,
        fontSize = LocalDim.current.font_size_16
    )
}
