package com.app.features.view.composables.screens

import com.dokar.sheets.BottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Opens the sheet to its peek height from a click handler; the sheet becomes visible, so a host
 * composing it while visible shows it.
 */
fun peekBottomSheet(coroutineScope: CoroutineScope, sheetState: BottomSheetState) {
    coroutineScope.launch { sheetState.peek() }
}
