package com.app.features.model

/**
 * One row of the side menu as drawn, with what a tap on it does.
 */
data class DrawerItem(
    val title: String,
    val customClick: () -> Unit = {},
    val icon: Int? = null,
)
