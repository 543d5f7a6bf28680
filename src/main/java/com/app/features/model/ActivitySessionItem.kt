package com.app.features.model

import com.app.features.service.player.PlaySessionService

/**
 * One listen in the user's activity. timePlayed is the epoch time in milliseconds. Rows kept only
 * on the device have synced = false and a negative id, so they never share a key with the
 * server's rows.
 */
data class ActivitySessionItem(
    val sessionItem: SessionItem = SessionItem(),
    val timePlayed: Long = 0,
    val percentListened: Int? = null,
    val isSaveStreak: Boolean = false,
    var id: Long = 0,
    var synced: Boolean = true,
) {
    fun isValidForAchievement(): Boolean =
        (percentListened ?: 0) >= PlaySessionService.MIN_PERCENT_TO_SEND_LISTENED
}
