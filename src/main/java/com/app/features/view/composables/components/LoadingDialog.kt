/*
 * Reads the showing flag of the shared LoadingDialog state on each composition and, while it is
 * set, shows a small white box with a spinner in a dialog that blocks input.
 */
package com.app.features.view.composables.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.app.ui.theme.primaryBright
import com.app.features.util.LoadingDialog as LoadingDialogState

/**
 * The app-wide progress dialog: shown while util.LoadingDialog is shown (show()/hide()); it can't
 * be dismissed by the user.
 */
@Composable
fun LoadingDialog() {
    // The early return emits no dialog at all, so the dialog window exists only while the flag is
    // set rather than being kept hidden.
    if (!LoadingDialogState.isShowing) return
    // The empty dismiss callback and both disabled dismiss flags mean back presses and outside
    // taps leave it showing; only clearing the state hides it.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    ) {
        Box(
            modifier = Modifier
                .size(100.dp)
                .background(Color.White, RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(color = primaryBright)
        }
    }
}
