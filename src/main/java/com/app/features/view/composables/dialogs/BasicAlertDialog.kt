/*
 * Builds a Material 3 AlertDialog whose visibility lives in a MutableState owned by the caller.
 * The dialog never removes itself; it only writes false, and the caller then stops composing it.
 * Both buttons are transparent text-style buttons in primaryBright, with the same padding and font
 * size taken from LocalDim.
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

import unnamed.LocalDim

/**
 * Text dialog with a positive button and, when `no` is given, a negative one. The caller composes
 * it while isShown is true; every button and a dismiss set isShown back to false.
 */
@Composable
fun BasicAlertDialog(
    isShown: MutableState<Boolean>,
    title: String,
    subTitle: String,
    positiveText: String,
    onClick: () -> Unit,
    no: String? = null,
    onNoPressed: () -> Unit = {}
) {
    // A dismiss (tap outside or back) only clears the flag and calls neither onClick nor
    // onNoPressed. In both buttons the callback runs first and the flag is cleared afterwards, so
    // a callback still reads isShown as true.
    AlertDialog(
        onDismissRequest = { isShown.value = false },
        confirmButton = {
            Button(
                onClick = {
                    onClick()
                    isShown.value = false
                },
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                contentPadding = PaddingValues(start = 12.dp, end = 12.dp)
            ) {
                Text(text = positiveText, color = primaryBright, fontSize = LocalDim.current.font_size_15)
            }
        },
        dismissButton = {
            if (no != null) {
                // Without no, the dismiss slot is composed empty, so only the positive button
                // shows and onNoPressed can never run.
                Button(
                    onClick = {
                        onNoPressed()
                        isShown.value = false
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                    contentPadding = PaddingValues(start = 12.dp, end = 12.dp)
                ) {
                    Text(text = no, color = primaryBright, fontSize = LocalDim.current.font_size_15)
                }
            }
        },
        title = {
            Text(text = title, color = primaryBright, fontSize = LocalDim.current.font_size_20)
        },
        text = {
            Text(text = subTitle, color = primaryBright, fontSize = LocalDim.current.font_size_15)
        }
    )
}
