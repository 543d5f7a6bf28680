/*
 * Renders a scrollable answer screen for one question: the question text at the top, then five
 * numbered rows, each pairing a label with a multi-line text box. The composable keeps no state of
 * its own. Each box shows the string passed in for it and forwards every edit to its matching
 * callback. The caller must therefore hold the five strings and pass the updated values back on
 * recomposition; otherwise typed characters never appear. The five rows differ only in their label
 * resource, value and callback.
 */
package com.app.features.view.composables.items

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.app.R
import com.app.features.model.QuestionItem
import com.app.ui.theme.white30

import unnamed.Dimensions
import unnamed.LocalDim

/**
 * Each inputN is paired one-to-one with its onInputNChange callback, so swapping two arguments
 * makes edits in one box appear in another. The caller's modifier comes first in the chain, so
 * anything it sets is applied before this screen's own fill, padding and scroll.
 */
@Composable
fun ExerciseFiveAnswer(
    modifier: Modifier,
    questionItem: QuestionItem,
    input1: String,
    input2: String,
    input3: String,
    input4: String,
    input5: String,
    onInputOneChange: (String) -> Unit,
    onInputTwoChange: (String) -> Unit,
    onInputThreeChange: (String) -> Unit,
    onInputFourChange: (String) -> Unit,
    onInputFiveChange: (String) -> Unit
) {
    // Padding is applied before verticalScroll, so the 16dp side margins stay fixed outside the
    // scrolling content. Scrolling is needed because five boxes, each at least dimens_101 tall,
    // plus the question and spacers can exceed a short screen. rememberScrollState keeps the
    // scroll offset across recompositions.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp)
            .verticalScroll(rememberScrollState()),  // Tornar a tela scrollavel
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The 28dp gaps above and below the question separate it from the top edge and from the
        // first answer row.
        Spacer(Modifier.height(28.dp))
        // questionItem.text is shown as given, wrapping over as many lines as needed within the
        // padded width; the font size comes from the LocalDim dimensions.
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = questionItem.text,
            fontSize = LocalDim.current.font_size_18,
            color = Color.White,
            letterSpacing = 0.01.sp
        )
        Spacer(Modifier.height(28.dp))
        // Top alignment keeps the number label level with the first line of the box as the box
        // grows taller. spacedBy puts a 15dp gap between the label and the box.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(15.dp)
        ) {
            // The label is measured first, so its width decides how much room is left for the text
            // box.
            Text(
                text = stringResource(R.string._1),
                color = Color.White,
                fontSize = LocalDim.current.font_size_16
            )
            // This is a controlled field: it always shows input1, and a keystroke takes effect
            // only when the caller passes the new text back. In the modifier chain, defaultMinSize
            // lets the box grow past dimens_101 as text wraps, because singleLine is false. The
            // border comes before the padding, so the 16-unit padding sits inside the rounded
            // outline. The textStyle sets a fixed 16.sp size rather than a LocalDim size.
            BasicTextField(
                value = input1,
                onValueChange = { newText ->
                    onInputOneChange(newText)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = LocalDim.current.dimens_101)
                    .border(Dimensions.HAIRLINE, white30, RoundedCornerShape(LocalDim.current.dimens_8))
                    .padding(LocalDim.current.dimens_16),
                singleLine = false,
                decorationBox = { innerTextField ->
                    if (input1 == "") {
                        // The placeholder shows only while the value is exactly empty. A single
                        // typed space hides it. innerTextField is still called afterwards, so the
                        // cursor and the field itself are always present.
                        Text(
                            text = stringResource(R.string.insert_answer),
                            color = white30
                        )
                    }
                    innerTextField()
                },

                textStyle = LocalTextStyle.current.copy(color = Color.White, fontSize = 16.sp, letterSpacing = 0.01.sp)
            )

        }
        // A 13dp gap is placed between consecutive answer rows, which is smaller than the 28dp
        // around the question.
        Spacer(Modifier.height(13.dp))
        // The second row repeats the first one's layout: same spacing, alignment and label style.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(15.dp)
        ) {
            Text(
                text = stringResource(R.string._2),
                color = Color.White,
                fontSize = LocalDim.current.font_size_16
            )
            // Same controlled field and border as the first box, bound to input2 and
            // onInputTwoChange.
            BasicTextField(
                value = input2,
                onValueChange = { newText ->
                    onInputTwoChange(newText)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = LocalDim.current.dimens_101)
                    .border(
                        width = Dimensions.HAIRLINE,
                        white30,
                        RoundedCornerShape(LocalDim.current.dimens_8)
                    )
                    .padding(LocalDim.current.dimens_16),
                singleLine = false,
                decorationBox = { innerTextField ->
                    if (input2 == "") {
                        // The placeholder for input2 follows the same exact-empty rule as the
                        // first box.
                        Text(
                            text = stringResource(R.string.insert_answer),
                            color = white30
                        )
                    }
                    innerTextField()
                },
                textStyle = LocalTextStyle.current.copy(color = Color.White, fontSize = 16.sp, letterSpacing = 0.01.sp)
            )
        }
        Spacer(Modifier.height(13.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(15.dp)
        ) {
            Text(
                text = stringResource(R.string._3),
                color = Color.White,
                fontSize = LocalDim.current.font_size_16
            )

            // The third box is bound to input3 and onInputThreeChange; its styling matches the
            // other four.
            BasicTextField(
                value = input3,
                onValueChange = { newText ->
                    onInputThreeChange(newText)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = LocalDim.current.dimens_101)
                    .border(Dimensions.HAIRLINE, white30, RoundedCornerShape(LocalDim.current.dimens_8))
                    .padding(LocalDim.current.dimens_16),
                singleLine = false,
                decorationBox = { innerTextField ->
                    if (input3 == "") {
                        // This placeholder shows only while input3 is empty.
                        Text(
                            text = stringResource(R.string.insert_answer),
                            color = white30
                        )
                    }
                    innerTextField()
                },
                textStyle = LocalTextStyle.current.copy(color = Color.White, fontSize = 16.sp, letterSpacing = 0.01.sp)
            )

        }
        Spacer(Modifier.height(13.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(15.dp)
        ) {
            Text(
                text = stringResource(R.string._4),
                color = Color.White,
                fontSize = LocalDim.current.font_size_16
            )
            // The fourth box is bound to input4 and onInputFourChange.
            BasicTextField(
                value = input4,
                onValueChange = { newText ->
                    onInputFourChange(newText)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = LocalDim.current.dimens_101)
                    .border(
                        width = Dimensions.HAIRLINE,
                        white30,
                        RoundedCornerShape(LocalDim.current.dimens_8)
                    )
                    .padding(LocalDim.current.dimens_16),
                singleLine = false,
                decorationBox = { innerTextField ->
                    if (input4 == "") {
                        // This placeholder shows only while input4 is empty.
                        Text(
                            text = stringResource(R.string.insert_answer),
                            color = white30
                        )
                    }
                    innerTextField()
                },
                textStyle = LocalTextStyle.current.copy(color = Color.White, fontSize = 16.sp, letterSpacing = 0.01.sp)
            )
        }
        Spacer(Modifier.height(13.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(15.dp)
        ) {
            Text(
                text = stringResource(R.string._5),
                color = Color.White,
                fontSize = LocalDim.current.font_size_16
            )

            // The fifth and last box is bound to input5 and onInputFiveChange.
            BasicTextField(
                value = input5,
                onValueChange = { newText ->
                    onInputFiveChange(newText)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = LocalDim.current.dimens_101)
                    .border(
                        width = Dimensions.HAIRLINE,
                        white30,
                        RoundedCornerShape(LocalDim.current.dimens_8)
                    )
                    .padding(LocalDim.current.dimens_16),
                singleLine = false,
                decorationBox = { innerTextField ->
                    if (input5 == "") {
                        // This placeholder shows only while input5 is empty.
                        Text(
                            text = stringResource(R.string.insert_answer),
                            color = white30
                        )
                    }
                    innerTextField()
                },
                textStyle = LocalTextStyle.current.copy(color = Color.White, fontSize = 16.sp, letterSpacing = 0.01.sp)
            )
        }
        // The trailing 16dp spacer sits inside the scrolling column, so when scrolled to the end
        // the last box keeps a margin below it.
        Spacer(Modifier.height(16.dp))
    }
}
