/*
 * Shows a modal picture dialog with a drawable, a title, body text, an optional bold header line
 * and up to two text buttons, all built on the Material 3 AlertDialog. Checkbox state and the
 * measured dialog width are held in remembered Compose state. The measured width flows from the
 * dialog's layout callback into the width of the text column. Every way of closing the dialog ends
 * with setShowDialog(false). When showIgnoreOption is set, the confirm and cancel callbacks
 * receive the checkbox value, and a dismissal outside the buttons bumps a preference counter
 * instead.
 */
package com.app.features.view.composables.dialogs

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.app.R
import com.app.core.extension.clickableNoRipple
import com.app.core.extension.toDp
import com.app.features.util.AppPreferences
import com.app.ui.theme.primaryBright

import unnamed.LocalDim

/**
 * image is a drawable resource id. Both button callbacks receive true only when the ignore option
 * is shown and ticked. The caller owns visibility and is asked to hide the dialog after each
 * button callback has run.
 */
@Composable
fun PictureAlertDialog(
    setShowDialog: (Boolean) -> Unit,
    image: Int,
    title: String,
    text: String,
    optionalText: String = "",
    confirmText: String = "OK",
    cancelText: String? = null,
    onConfirm: (Boolean) -> Unit = {},
    onCancel: (Boolean) -> Unit = {},
    showIgnoreOption: Boolean = false
) {
    // The checkbox state starts unticked and survives recomposition. It is read only when
    // showIgnoreOption is true.
    val isChecked = remember { mutableStateOf(false) }

    // Holds the dialog's measured width in pixels. It is 0 until the first layout pass reports a
    // size.
    val dialogWidth = remember { mutableIntStateOf(0) }

    val modifier = Modifier
        .onGloballyPositioned {
            // Writing this state recomposes the text slot, which sizes its column from this width
            // minus 16dp, so the body follows the dialog's real width after the first pass.
            dialogWidth.intValue = it.size.width
        }

    // Dismissing counts as one more shown achievement message when the ignore option is offered
    val onDismiss = remember(setShowDialog, showIgnoreOption) {
        {
            // Only onDismissRequest, such as a back press or a tap outside, reaches this block.
            // Button clicks close the dialog directly and never change the counter, and this path
            // ignores the checkbox.
            if (showIgnoreOption) {
                AppPreferences.achievementMessagesShown += 1
            }
            setShowDialog(false)
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            val onClick = remember(showIgnoreOption, onConfirm, setShowDialog) {
                {
                    // The checkbox value counts only if the option was offered. For example,
                    // showIgnoreOption=false yields false even if isChecked is true. The callback
                    // runs before the dialog is hidden.
                    onConfirm(showIgnoreOption && isChecked.value)
                    setShowDialog(false)
                }
            }

            Button(
                onClick = onClick,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Transparent
                ),
                contentPadding = PaddingValues(start = 12.dp, end = 12.dp)
            ) {
                Text(
                    text = confirmText,
                    color = primaryBright,
                    fontSize = LocalDim.current.font_size_15
                )
            }
        },
        modifier = modifier,
        dismissButton = {
            if (cancelText != null) {
                // This button and its handler exist only when cancelText is non-null; otherwise
                // the dismiss slot renders nothing. The handler mirrors confirm, so onCancel gets
                // the same gated checkbox value.
                val onClick = remember(showIgnoreOption, onCancel, setShowDialog) {
                    {
                        onCancel(showIgnoreOption && isChecked.value)
                        setShowDialog(false)
                    }
                }

                Button(
                    onClick = onClick,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent
                    ),
                    contentPadding = PaddingValues(start = 12.dp, end = 12.dp)
                ) {
                    Text(
                        text = cancelText,
                        color = primaryBright,
                        fontSize = LocalDim.current.font_size_15
                    )
                }
            }
        },
        title = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The drawable is drawn at a fixed 110dp square above the title, whatever its
                // intrinsic size.
                Image(
                    painter = painterResource(id = image),
                    "IMAGE_ICON",
                    modifier = Modifier.size(110.dp)
                )

                Spacer(modifier = Modifier.height(height = 8.dp))

                Text(
                    text = title,
                    color = primaryBright,
                    fontSize = LocalDim.current.font_size_20,
                    letterSpacing = (-0.54).sp
                )
            }
        },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.requiredWidth(
                    dialogWidth.intValue.toDp.dp - 16.dp
                )
            ) {
                // An empty or whitespace-only string skips both the header and its 12dp spacer, so
                // the body sits directly at the top.
                if (optionalText.isNotBlank()) {
                    Text(
                        text = optionalText,
                        modifier = Modifier.padding(horizontal = 16.dp),
                        color = primaryBright,
                        fontSize = LocalDim.current.font_size_15,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = (-0.1).sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 16.sp
                    )

                    Spacer(modifier = Modifier.height(height = 12.dp))
                }

                Text(
                    text = text,
                    modifier = Modifier.padding(horizontal = 16.dp),
                    color = primaryBright,
                    fontSize = LocalDim.current.font_size_15,
                    letterSpacing = (-0.1).sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 16.sp
                )

                // The spacer and checkbox row are composed only when the option is offered. This
                // matches the condition used to gate the value passed to the callbacks.
                if (showIgnoreOption) {
                    Spacer(modifier = Modifier.height(height = 12.dp))

                    // This lambda is remembered once and closes over the same state holder. A
                    // click anywhere on the row flips the checkbox without a ripple.
                    val toggle = remember { { isChecked.value = !isChecked.value } }

                    Row(
                        modifier = Modifier.clickableNoRipple(toggle),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A tap on the checkbox itself sets the value it reports, so the row
                        // toggle and the checkbox both write the single isChecked state and cannot
                        // disagree.
                        val onCheckedChange: (Boolean) -> Unit = remember { { isChecked.value = it } }

                        Checkbox(checked = isChecked.value, onCheckedChange = onCheckedChange)

                        Text(
                            text = stringResource(R.string.dont_show_again),
                            color = primaryBright,
                            fontSize = LocalDim.current.font_size_13
                        )
                    }
                }
            }
        }
    )
}
