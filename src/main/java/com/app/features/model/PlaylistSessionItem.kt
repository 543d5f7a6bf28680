/*
 * One session in a playlist. id is the database row id, 0 until stored.
 */
package com.app.features.model

import java.io.Serializable

data class PlaylistSessionItem(
    val sessionItem: SessionItem,
    var orderInPlaylist: Int,
    val playlistId: Int,
    val id: Int = 0,
) : Serializable
