package com.app.features.model

/**
 * A session whose audio is stored on the device, at filePath.
 */
data class DownloadedSessionItem(
    val sessionItem: SessionItem,
    val filePath: String,
)
