package com.app.features.model

/**
 * A listen that could not be sent, kept on the device until it is uploaded.
 */
data class OfflineSessionListened(
    val regDate: String,
    val percent: String,
    val today: Int,
    val appName: String,
    val email: String,
    val password: String,
    val sessionId: Int,
)
