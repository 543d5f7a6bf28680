/*
 * Draws one row of an achievement list: a square thumbnail with a status overlay, then the name,
 * description, an optional progress bar and a status line. The status string picks the thumbnail
 * treatment and whether progress is shown: "Completed" gets a check overlay, "In progress" gets a
 * yellow border and a bar, and any other value gets a lock overlay. The thumbnail's measured width
 * feeds back into the row's background drawing, which links this row to the next one unless isLast
 * is set. Clicks anywhere on the row, including its bottom spacing, go to onClickListener.
 */
package com.app.features.view.composables.items

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage
import coil.size.Size

import com.app.R
import com.app.features.model.AchievementItem
import com.app.features.util.asyncImageBuilder
import com.app.ui.theme.primary30
import com.app.ui.theme.white30
import com.app.ui.theme.white50
import com.app.ui.theme.yellow

import unnamed.LocalDim

@Composable
fun AchievementItem(
    modifier: Modifier = Modifier,
    item: AchievementItem,
    onClickListener: () -> Unit,
    isLast: Boolean = false
) {
    // Worked out again when the item's status changes. It shows or hides the progress bar and
    // progress title through alpha, so both keep their space when hidden.
    val isRunning = remember(item.status) { mutableStateOf(item.status == "In progress") }

    // Width of the thumbnail in pixels, set after layout by onGloballyPositioned. Writing it
    // changes state, so the row's drawBehind runs again with the measured value.
    var imageWidth by remember { mutableFloatStateOf(0f) }
    Row(
        modifier = modifier
            .drawBehind {
                // Vertical connector from below the image down to the next item
                if (!isLast) {
                    // The thumbnail fills a square Box, so its width also equals its height. The
                    // line therefore starts at the thumbnail's bottom edge, centred on it. For a
                    // 200px image the line runs from (100, 200) to (100, row height). drawBehind
                    // sits before padding in the chain, so size.height includes the 24dp bottom
                    // gap and the line reaches the next item.
                    drawLine(
                        color = white30,
                        start = Offset(imageWidth / 2, imageWidth),
                        end = Offset(imageWidth / 2, size.height),
                        strokeWidth = 5.dp.toPx()
                    )

                }
            }
            .clickable { onClickListener() }
            .padding(bottom = 24.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Top-start square that stacks the image, then any overlay drawn on top of it in
        // declaration order.
        Box(
            modifier = Modifier.size(LocalDim.current.dimens_73),
            contentAlignment = Alignment.TopStart
        ) {
            // Loads the small image URL through asyncImageBuilder with a 512 by 512 size. The
            // item's description doubles as the content description.
            AsyncImage(
                model = asyncImageBuilder(item.imageSmallUrl, Size(512, 512)),
                contentDescription = item.description,
                modifier = Modifier
                    .fillMaxSize()
                    .then(
                        if (item.status == "In progress") {
                            // Only the in-progress thumbnail gets a border. The other statuses
                            // rely on the tinted overlay below.
                            Modifier.border(
                                LocalDim.current.dimens_2,
                                yellow
                            )
                        } else Modifier
                    )
                    .onGloballyPositioned { coordinates ->
                        imageWidth = coordinates.size.width.toFloat()
                    }

            )
            // The matches are exact, case-sensitive string comparisons. Any status other than the
            // two literals, including null-like or misspelled values, falls to the locked branch.
            when (item.status) {
                "Completed" -> {
                    // A tint over the whole image, drawn before the icon so the check mark stays
                    // fully visible above it.
                    Box(modifier = Modifier.fillMaxSize().background(primary30))
                    Image(
                        painter = painterResource(R.drawable.ic_check_white),
                        contentDescription = stringResource(R.string.completed),
                        modifier = Modifier
                            .width(LocalDim.current.dimens_28)
                            .height(LocalDim.current.dimens_36)
                            .align(Alignment.Center)
                    )
                }
                "In progress" -> {

                }
                else -> {
                    // Same tint and icon size as the completed branch; only the drawable and its
                    // description differ.
                    Box(modifier = Modifier.fillMaxSize().background(primary30))
                    Image(
                        painter = painterResource(R.drawable.ic_lock),
                        contentDescription = stringResource(R.string.locked),
                        modifier = Modifier
                            .width(LocalDim.current.dimens_28)
                            .height(LocalDim.current.dimens_36)
                            .align(Alignment.Center)
                    )
                }
            }
        }
        // Fixed gap between the thumbnail and the text column.
        Spacer(modifier = Modifier.width(15.dp))
        // Takes the rest of the row's width. The status Row inside can then push the progress
        // title to the far right.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = item.name,
                modifier = Modifier,
                color = Color.White,
                fontSize = LocalDim.current.font_size_16,


                )
            Text(
                text = item.description,
                modifier = Modifier,
                color = white50,
                fontSize = LocalDim.current.font_size_12,
                letterSpacing = 0.sp,
                lineHeight = 18.sp
            )

            // The bar is only composed for the in-progress status, so other items take up no space
            // for it.
            if (item.status == "In progress") {
                // Turns a percentage into the 0 to 1 fraction the indicator expects; for example
                // 45 becomes 0.45. A null progress shows an empty bar.
                LinearProgressIndicator(
                    progress = {
                        item.progress?.div(100f) ?: 0f
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(6.dp)
                        .alpha(if (isRunning.value) 1f else 0f)
                    ,

                        color = yellow,
                    trackColor = white50,
                    strokeCap = StrokeCap.Square,
                    gapSize = 0.dp,
                    drawStopIndicator = {}
                )
            }
            // SpaceBetween puts the status at the start and the progress title at the end of the
            // line.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = item.status,
                    modifier = Modifier,
                    color = white50,
                    fontSize = LocalDim.current.font_size_12,
                    letterSpacing = 0.sp
                )
                // A null progressTitle shows as an empty string. The alpha only hides the text, so
                // it still takes its measured space when the item is not running.
                Text(
                    text = item.progressTitle ?: "",
                    modifier = Modifier.alpha(if (isRunning.value) 1f else 0f),
                    color = Color.White,
                    fontSize = LocalDim.current.font_size_12,
                    letterSpacing = 0.sp
                )

            }


        }
    }


}
