package com.app.features.model

import java.io.Serializable

/**
 * id is the local database id; externalId is the server's id of the same playlist.
 */
data class PlaylistItem(
    val id: Int = 0,
    var name: String,
    val externalId: Long,
) : Serializable
