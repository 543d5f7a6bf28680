/*
 * Shows a yes / no thanks prompt with one feedback message, built on a Material 3 AlertDialog.
 * Every way out of the dialog writes false into dialogState, which is how it closes: a tap
 * outside, a back press, yes or no thanks. The function never reads that value, so the caller
 * decides whether the dialog is on screen. The yes button runs positiveCallback and the no thanks
 * button runs negativeCallback.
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
fun ApptentivePopupDialog(
    dialogState: MutableState<Boolean>,
    positiveCallback: () -> Unit,
    negativeCallback: () -> Unit
) {
    // A tap outside or a back press only hides the dialog, and neither callback runs.
    AlertDialog(
        onDismissRequest = remember(dialogState) {
            {
                dialogState.value = false
            }
        },
        confirmButton = {
            Button(
                onClick = remember(positiveCallback, dialogState) {
                    {
                        // Here the callback runs before the state is cleared, but the no thanks
                        // button clears the state first. Code that reads dialogState inside a
                        // callback sees true when yes is pressed and false when no thanks is
                        // pressed.
                        positiveCallback()
                        dialogState.value = false
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent, contentColor = primaryBright),
                contentPadding = PaddingValues(start = 12.dp, end = 12.dp)
            ) {
                Text(stringResource(R.string.apptentive_yes_text))
            }
        },
        dismissButton = {
            Button(
                onClick = remember(dialogState, negativeCallback) {
                    {
                        dialogState.value = false
                        negativeCallback()
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent, contentColor = primaryBright),
                contentPadding = PaddingValues(start = 12.dp, end = 12.dp)
            ) {
                Text(stringResource(R.string.apptentive_no_thanks_text))
            }
        },
        text = {
            Text(stringResource(R.string.apptentive_feedback_text))
        }
    )
}
