// Stand-in for com.dokar.sheets.PeekHeight (compose-sheets by dokar3, not served here): the height a peeked sheet
// shows.
package com.dokar.sheets

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

class PeekHeight private constructor(private val height: Dp?, private val fraction: Float) {
    /** The peek height inside a container of [containerHeight]. */
    internal fun resolve(containerHeight: Dp): Dp = height ?: (containerHeight * fraction)

    companion object {
        fun dp(value: Int): PeekHeight = PeekHeight(value.dp, 0f)

        /** Half the available height when the caller names none. */
        internal val Default = PeekHeight(null, 0.5f)
    }
}
