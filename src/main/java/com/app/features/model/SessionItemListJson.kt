package com.app.features.model

/**
 * Names a session to add to a playlist: the playlist's local id and the session's id.
 */
interface SessionItemListJson {
    val playlistId: Long
    val sessionItemId: Long
}
