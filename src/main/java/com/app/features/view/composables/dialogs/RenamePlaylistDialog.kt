/*
 * Shows a modal dialog that asks for a new playlist name. The field starts with the current name
 * fully selected, and the keyboard opens with focus already on the field. Each edit updates two
 * remembered states: the TextFieldValue, which holds the text and selection, and a plain string
 * that Confirm hands to onConfirm. Dismissing, Cancel and Confirm each call setShowDialog(false),
 * clear focus and hide the soft keyboard. The dialog never hides itself, so whether it stays on
 * screen depends on the caller acting on setShowDialog(false).
 */
package com.app.features.view.composables.dialogs

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.app.R
import com.app.ui.theme.white10

import unnamed.LocalDim

/**
 * The text parameter defaults to the localized prompt, and onCancel defaults to a no-op, so
 * callers only need to supply the visibility setter, the confirm handler, the title and the
 * starting name.
 */
@Composable
fun RenamePlaylistDialog(
    setShowDialog: (Boolean) -> Unit,
    onConfirm: (String) -> Unit,
    titleText: String,
    currentName: String,
    text: String = stringResource(R.string.please_enter_playlist_name),
    onCancel: () -> Unit = {}
) {
    // The controller can be null when no software keyboard is available, which is why every exit
    // path calls hide() through a safe call.
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    // Remembered without keys, so currentName is read only once, on first composition, and a later
    // change to it does not reach the field. For example, "Road Trip" gives a selection from 0 to
    // 9, which selects the whole name so the first keystroke replaces it.
    var fieldValue by remember {
        mutableStateOf(
            TextFieldValue(
                text = currentName,
                selection = TextRange(start = 0, end = currentName.length)
            )
        )
    }
    // Kept equal to fieldValue.text by onValueChange. If the user never edits, Confirm passes
    // currentName back unchanged. The text is passed as typed, with no trimming, so an emptied
    // field yields an empty string.
    var playlistName by remember {
        mutableStateOf(currentName)
    }

    // Back presses and taps outside the dialog arrive here. Unlike the Cancel button, this path
    // does not call onCancel.
    Dialog(onDismissRequest = {
        setShowDialog(false)
        focusManager.clearFocus()
        keyboardController?.hide()
    }) {
        // 自动聚焦
        LaunchedEffect(Unit) {
            // Inside the dialog's own content, so the field is attached when focus is requested
            // (from outside, the request ran before the dialog window was composed and threw).
            focusRequester.requestFocus()
        }

        // The dialog body has a fixed width of 268dp and a white rounded background. Only bottom
        // padding is applied, so the text field spans the full width edge to edge.
        Column(
            modifier = Modifier
                .width(268.dp)
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(LocalDim.current.dimens_16)
                )
                .padding(bottom = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Spacer(modifier = Modifier.height(16.dp))

            // The caller's title is centered and drawn with the shared 17sp dimension.
            Text(
                modifier = Modifier,
                text = titleText,
                fontSize = LocalDim.current.font_size_17,
                color = Color.Black,
                textAlign = TextAlign.Center,
                lineHeight = 22.sp,
                letterSpacing = (-0.54).sp

            )

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                modifier = Modifier,
                text = text,
                fontSize = LocalDim.current.font_size_13,
                color = Color.Black,
                lineHeight = 16.sp,
                letterSpacing = (-0.1).sp

            )

            // The field below stores the whole TextFieldValue rather than just a string, so the
            // initial selection survives recomposition. The Done key only clears focus and does
            // not confirm.
            Spacer(modifier = Modifier.height(16.dp))

            // 输入框
            BasicTextField(
                value = fieldValue,
                onValueChange = {
                    playlistName = it.text
                    fieldValue = it
                },
                modifier = Modifier
                    .height(25.dp)
                    .fillMaxWidth()
                    .border(1.dp, white10)
                    .focusRequester(focusRequester),
                textStyle = TextStyle(
                    fontSize = 15.sp,
                    textAlign = TextAlign.Center
                ),
                keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = {
                    focusManager.clearFocus()
                }),
                singleLine = true,
                decorationBox = { innerTextField ->
                    innerTextField()
                }

            )

            // This gap separates the text field from the button row.
            Spacer(modifier = Modifier.height(8.dp))

            // 按钮行
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {

                // 取消按钮
                Button(
                    onClick = {
                        onCancel()
                        setShowDialog(false)
                        focusManager.clearFocus()
                        keyboardController?.hide()
                    },
                    modifier = Modifier,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.White
                    ),
                    contentPadding = PaddingValues(start = 12.dp, end = 12.dp)

                ) {
                    // The Cancel label uses the same font size as Confirm, so the two buttons
                    // match.
                    Text(
                        stringResource(R.string.cancel),
                        fontSize = LocalDim.current.font_size_17,

                        )
                }

                // This gap puts 16dp of space between Cancel and Confirm.
                Spacer(modifier = Modifier.width(16.dp))

                // onConfirm runs before setShowDialog(false), so the caller receives the name
                // while the dialog is still being shown.
                Button(
                    onClick = {
                        onConfirm(playlistName)
                        setShowDialog(false)
                        focusManager.clearFocus()
                        keyboardController?.hide()
                    },
                    modifier = Modifier,
                    colors = ButtonDefaults.buttonColors(containerColor = Color.White),
                    contentPadding = PaddingValues(start = 12.dp, end = 12.dp),
                ) {
                    Text(
                        stringResource(R.string.confirm),
                        fontSize = LocalDim.current.font_size_17
                    )
                }

                // Because the row is arranged to End, this trailing gap keeps Confirm 8dp in from
                // the dialog's right edge.
                Spacer(modifier = Modifier.width(8.dp))
            }
        }
    }
}
