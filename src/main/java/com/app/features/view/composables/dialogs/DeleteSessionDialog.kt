/*
 * Asks the user to confirm deleting a session, with visibility read and written through the
 * caller-owned dialogState; the caller shows it by setting the state true, and every exit sets it
 * back to false.
 */
package com.app.features.view.composables.dialogs

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.app.ui.theme.primaryBright

@Composable
fun DeleteSessionDialog(dialogState: MutableState<Boolean>, onDeleteComplete: () -> Unit) {
    // Dismiss requests from back presses or outside taps close the dialog without running
    // onDeleteComplete.
    AlertDialog(
        onDismissRequest = { dialogState.value = false },
        confirmButton = {
            Button(
                onClick = {
                    onDeleteComplete()
                    dialogState.value = false
                },
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent, contentColor = primaryBright),
                contentPadding = PaddingValues(start = 12.dp, end = 12.dp)
            ) {
                Text("Delete")
            }
        },
        dismissButton = {
            Button(
                onClick = { dialogState.value = false },
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent, contentColor = primaryBright),
                contentPadding = PaddingValues(start = 12.dp, end = 12.dp)
            ) {
                // Cancel has the same transparent, primaryBright styling as Delete and only clears
                // dialogState.
                Text("Cancel")
            }
        },
        title = { Text("Delete session") },
        text = { Text("Are you sure you want to delete this session?") }
    )
}
