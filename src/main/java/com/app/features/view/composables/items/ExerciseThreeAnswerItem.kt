/*
 * Renders a vertically scrolling answer form: the question's text at the top, then three numbered
 * rows, each pairing a label with a bordered multi-line text field. The function keeps no text
 * state of its own. The caller passes in each field's current string and receives every edit
 * through the matching listener, so it must store the new value and recompose for the typed text
 * to appear. All three rows share the same layout, styling and placeholder behaviour and differ
 * only in their label resource, value and callback.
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

import unnamed.LocalDim

/**
 * Each value is paired with its own listener: input1 with onAnswerOneListener, input2 with
 * onAnswerTwoListener and input3 with onAnswerThreeListener. The caller's modifier is applied only
 * to the outer column, ahead of the column's own sizing and scrolling.
 */
@Composable
fun ExerciseThreeAnswer(
    modifier: Modifier,
    questionItem: QuestionItem,
    input1:String,
    input2:String,
    input3:String,
    onAnswerOneListener: (input1: String) -> Unit,
    onAnswerTwoListener: (input2: String) -> Unit,
    onAnswerThreeListener: (input3: String) -> Unit,
) {

    // Padding comes before verticalScroll, so the 16dp horizontal inset stays fixed while the
    // content scrolls. Scrolling lets the question and the three minimum-height boxes run past the
    // screen height.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp)
            .verticalScroll(
                rememberScrollState()
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(28.dp))
        // The text fills the available width, so long question text wraps onto more lines instead
        // of being clipped.
        Text(
            text = questionItem.text,
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            fontSize = LocalDim.current.font_size_18,
            letterSpacing = 0.01.sp
        )
        Spacer(modifier = Modifier.height(28.dp))

        // Top alignment keeps the number level with the first line of its box as the box grows
        // taller.
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(15.dp),
            verticalAlignment = Alignment.Top
        )
        {
            // The label is measured first. The field's fillMaxWidth then takes only the width left
            // in the row after the label and the 15dp gap.
            Text(
                text = stringResource(R.string._1),
                modifier = Modifier,
                color = Color.White,
                fontSize = LocalDim.current.font_size_16,
            )
            // Edits are forwarded unchanged, with no trimming or filtering. The border is applied
            // before the padding, so the 16 padding sits inside the outline. defaultMinSize keeps
            // an empty box at dimens_101 tall and still lets it grow with extra lines. The text
            // style copies the ambient style but fixes the font size at 16.sp.
            BasicTextField(
                value = input1,
                onValueChange = {
                    onAnswerOneListener(it)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = LocalDim.current.dimens_101)
                    .border(
                        width = 1.dp,
                        color = white30,
                        shape = RoundedCornerShape(LocalDim.current.dimens_8)
                    )
                    .padding(LocalDim.current.dimens_16),
                textStyle = LocalTextStyle.current.copy(
                    color = Color.White,
                    fontSize = 16.sp,
                    letterSpacing = 0.01.sp,
                ),
                decorationBox = { innerTextField ->
                    if (input1.isEmpty()) {
                        // The placeholder is shown only while input1 is empty. innerTextField is
                        // still called after it, because leaving it out would hide the cursor and
                        // the typed text.
                        Text(
                            text = stringResource(R.string.insert_answer),
                            color = white30
                        )
                    }
                    innerTextField()
                }
            )
        }

        // This 13dp gap separates the first and second rows.
        Spacer(modifier = Modifier.height(13.dp))

        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(15.dp),
            verticalAlignment = Alignment.Top
        )
        {
            Text(
                text = stringResource(R.string._2),
                modifier = Modifier,
                color = Color.White,
                fontSize = LocalDim.current.font_size_16,
            )
            // Follows the same pattern as the first field, but reads input2 and reports edits
            // through onAnswerTwoListener.
            BasicTextField(
                value = input2,
                onValueChange = {
                    onAnswerTwoListener(it)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = LocalDim.current.dimens_101)
                    .border(
                        width = 1.dp,
                        color = white30,
                        shape = RoundedCornerShape(LocalDim.current.dimens_8)
                    )
                    .padding(LocalDim.current.dimens_16),
                textStyle = LocalTextStyle.current.copy(
                    color = Color.White,
                    fontSize = 16.sp,
                    letterSpacing = 0.01.sp,
                ),
                decorationBox = { innerTextField ->
                    if (input2.isEmpty()) {
                        // The placeholder checks input2, the value passed in, so it clears only
                        // after the caller hands back a non-empty string.
                        Text(
                            text = stringResource(R.string.insert_answer),
                            color = white30
                        )
                    }
                    innerTextField()
                }
            )
        }

        // This 13dp gap separates the second and third rows.
        Spacer(modifier = Modifier.height(13.dp))

        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(15.dp),
            verticalAlignment = Alignment.Top
        )
        {
            Text(
                text = stringResource(R.string._3),
                modifier = Modifier,
                color = Color.White,
                fontSize = LocalDim.current.font_size_16,
            )
            // Follows the same pattern as the first field, but reads input3 and reports edits
            // through onAnswerThreeListener.
            BasicTextField(
                value = input3,
                onValueChange = {
                    onAnswerThreeListener(it)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = LocalDim.current.dimens_101)
                    .border(
                        width = 1.dp,
                        color = white30,
                        shape = RoundedCornerShape(LocalDim.current.dimens_8)
                    )
                    .padding(LocalDim.current.dimens_16),
                textStyle = LocalTextStyle.current.copy(
                    color = Color.White,
                    fontSize = 16.sp,
                    letterSpacing = 0.01.sp,
                ),
                decorationBox = { innerTextField ->
                    if (input3.isEmpty()) {
                        // The placeholder appears only while input3 is empty.
                        Text(
                            text = stringResource(R.string.insert_answer),
                            color = white30
                        )
                    }
                    innerTextField()
                }
            )
        }
        // Leaves 16dp below the last box, so the end of the scrolled content does not touch the
        // bottom edge.
        Spacer(modifier = Modifier.height(16.dp))
    }
}
