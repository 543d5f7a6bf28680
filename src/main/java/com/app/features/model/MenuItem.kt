package com.app.features.model

/**
 * One side-menu entry as the server's drawer configuration lists it. action names what the entry
 * does; link is the address for "link" entries.
 */
data class MenuItem(
    val title: String,
    val action: String,
    val link: String? = null,
)
