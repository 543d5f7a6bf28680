/*
 * Shows a reminder prompt with a negative-feedback message and yes / no thanks buttons on a
 * Material 3 AlertDialog. The dialog closes only through dialogState: each button and an outside
 * dismiss set it to false. The composable never reads that value, so the caller decides when the
 * dialog appears. Unlike ApptentivePopupDialog, both buttons here call their callback first and
 * clear the state afterwards.
 */
package com.app.features.view.composables.dialogs

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.app.R
import com.app.ui.theme.primaryBright

@Composable
fun ApptentiveReminderDialog(
    dialogState: MutableState<Boolean>,
    onPositiveCallback: () -> Unit,
    onNegativeCallback: () -> Unit
) {
    // A back press or a tap outside hides the dialog without calling either callback.
    AlertDialog(
        onDismissRequest = remember(dialogState) {
            {
                dialogState.value = false
            }
        },
        confirmButton = {
            Button(
                onClick = remember(onPositiveCallback, dialogState) {
                    {
                        // The remember keys include the callback, so when the caller passes a new
                        // callback, a new click lambda is built. dialogState is still true while
                        // the callback runs.
                        onPositiveCallback()
                        dialogState.value = false
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent, contentColor = primaryBright),
                contentPadding = PaddingValues(start = 12.dp, end = 12.dp)
                ) {
                Text(
                    stringResource(R.string.apptentive_yes_text),
                    )
            }
        },
        dismissButton = {
            Button(
                onClick = remember(onNegativeCallback, dialogState) {
                    {
                        // This follows the same order as the yes button. onNegativeCallback sees
                        // dialogState still true, and the dialog is hidden only after the callback
                        // returns.
                        onNegativeCallback()
                        dialogState.value = false
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent, contentColor = primaryBright),
                contentPadding = PaddingValues(start = 12.dp, end = 12.dp)
            ) {
                Text(
                    stringResource(R.string.apptentive_no_thanks_text),
                    )
            }
        },
        text = {
            Text(
                stringResource(R.string.apptentive_negative_feedback_text),
                )
        }
    )
}
