package com.app.features.model

import java.io.Serializable

/**
 * A playlist with its sessions. Serializable, because it is a navigation argument.
 */
data class PlaylistSessionItemList(
    val playlistItem: PlaylistItem,
    val sessionItems: List<PlaylistSessionItem>,
) : Serializable {
    val playlistId: Long
        get() = playlistItem.id.toLong()
}
