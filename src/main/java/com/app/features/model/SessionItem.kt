package com.app.features.model

import java.io.Serializable

/**
 * A playable session as the app and the server's session lists carry it. Every field has a
 * default, so SessionItem() is a blank session. Serializable, because it is a navigation argument.
 */
data class SessionItem(
    val id: Int? = null,
    val free: Boolean? = null,
    val audioFileUrl: String? = null,
    val audioFileName: String? = null,
    val category: String? = null,
    val sessionImageUrl: String? = null,
    // Length in seconds
    val duration: Float? = null,
    val sessionInfo: String? = null,
) : Serializable
