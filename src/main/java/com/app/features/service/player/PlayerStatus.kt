/*
 * Enumerates player states; values() and ordinal follow the declared order.
 */
package com.app.features.service.player

enum class PlayerStatus {
    Loading, Playing, Paused, Ended, Idle, Other
}
