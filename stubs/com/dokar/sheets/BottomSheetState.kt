// Stand-in for com.dokar.sheets.BottomSheetState / rememberBottomSheetState (compose-sheets by dokar3, not served
// here): the state of the bottom sheet drawn by com.dokar.sheets.m3.BottomSheet in this folder.
package com.dokar.sheets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.first

internal enum class SheetValue { Collapsed, Peeked, Expanded }

/**
 * [visible] turns true as soon as the sheet is asked to show and false once it has slid out after [collapse], so
 * callers compose the sheet while it is visible. Can be made outside composition (e.g. in a ViewModel).
 */
@Stable
class BottomSheetState {
    var visible by mutableStateOf(false)
        internal set

    /** Where the sheet is asked to go; the sheet composable animates to it. */
    internal var target by mutableStateOf(SheetValue.Collapsed)

    /** Bumped on every request, so asking for the same value again (after a drag) animates again. */
    internal var requests by mutableIntStateOf(0)

    /** True while a BottomSheet composable draws this state. */
    internal var attached by mutableStateOf(false)

    internal fun request(value: SheetValue) {
        if (value != SheetValue.Collapsed) visible = true
        target = value
        requests++
    }

    /** Shows the sheet at its peek height. */
    suspend fun peek() = request(SheetValue.Peeked)

    /** Shows the sheet at its full height. */
    suspend fun expand() = request(SheetValue.Expanded)

    /** Shows the sheet (at its peek height, like [peek]). */
    suspend fun show() = peek()

    /** Slides the sheet out; returns once [visible] is false. */
    suspend fun collapse() {
        request(SheetValue.Collapsed)
        if (!attached) {
            visible = false
            return
        }
        snapshotFlow { visible }.first { !it }
    }
}

@Composable
fun rememberBottomSheetState(): BottomSheetState = remember { BottomSheetState() }
