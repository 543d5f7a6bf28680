/*
 * Asks the user to confirm deleting a playlist; it keeps no state, so the caller decides when it
 * shows and receives every outcome through the two callbacks.
 */
package com.app.features.view.composables.dialogs

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.app.ui.theme.blue

@Composable
fun DeletePlaylistDialog(setShowDialog: (Boolean) -> Unit, onDelete: () -> Unit) {
    // Back presses, outside taps and Cancel all call setShowDialog(false), but Delete only invokes
    // onDelete, so closing the dialog after a delete rests with the caller.
    AlertDialog(
        onDismissRequest = { setShowDialog(false) },
        confirmButton = {
            Button(
                onClick = { onDelete() },
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent, contentColor = Color.Red),
                contentPadding = PaddingValues(start = 12.dp, end = 12.dp)
            ) {
                // The transparent container and red text render this as a flat, warning-coloured
                // action.
                Text("Delete")
            }
        },
        dismissButton = {
            Button(
                onClick = { setShowDialog(false) },
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent, contentColor = blue),
                contentPadding = PaddingValues(start = 12.dp, end = 12.dp)
            ) {
                Text("Cancel")
            }
        },
        title = { Text("Delete playlist") },
        text = { Text("Are you sure you want to delete this playlist?") }
    )
}
