package com.app.features.view.composables.items

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.app.core.extension.clickableNoRipple
import com.app.features.model.DrawerItem
import com.app.ui.theme.primaryDark

import unnamed.LocalDim

/**
 * One side menu entry: its title, dark on the light window behind the menu, the whole row tappable.
 */
@Composable
fun SideMenuItem(item: DrawerItem, onClick: () -> Unit) {
    Text(
        text = item.title,
        modifier = Modifier
            .fillMaxWidth()
            .clickableNoRipple(onClick)
            .padding(horizontal = LocalDim.current.dimens_16, vertical = LocalDim.current.dimens_14),
        color = primaryDark,
        fontSize = LocalDim.current.font_size_16
    )
}
