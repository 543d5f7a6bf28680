/*
 * Draws one row of a listening-activity list: the session image, the audio title with a
 * listened-summary line under it, and a vertical-ellipsis menu button. Tapping the image or the
 * title calls the caller's play callback. Tapping the ellipsis copies this row's item, its summary
 * text, the share callback and the listened percentage into a ProfileViewModel scoped to the
 * hosting activity, then peeks that view model's bottom sheet. Because the sheet is opened only
 * after those fields are written, whatever it reads shows the row that was last tapped.
 */
package com.app.features.view.composables.items

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.app.R
import com.app.core.extension.clickableNoRipple
import com.app.core.extension.clickableSingle
import com.app.core.extension.findActivity
import com.app.features.model.ActivitySessionItem
import com.app.features.util.asyncImageBuilder
import com.app.features.view.composables.screens.peekBottomSheet
import com.app.features.viewModel.ProfileViewModel
import com.app.ui.theme.primary85
import unnamed.LocalDim

@Composable
fun ActivityItem(
    modifier: Modifier,
    item: ActivitySessionItem,
    listenedDataString: String,
    onClickPlay: () -> Unit,
    onClickShare: () -> Unit
) {
    // Scope tied to this composition, passed to peekBottomSheet so opening the sheet runs outside
    // the click handler.
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // The view model is keyed to the activity rather than the nearest navigation owner, so every
    // row and the bottom sheet in that activity share one instance and its fields.
    val profileViewModel = viewModel<ProfileViewModel>(
        viewModelStoreOwner = context.findActivity() as ViewModelStoreOwner
    )
    Row(
        modifier = modifier
            .height(75.dp)
            .background(color = primary85)
            .drawBehind {
                // The line is centred on y, so subtracting half the stroke keeps it inside the
                // row; at density 2 the stroke is 2 px, and in a 150 px tall row y is 149, so the
                // line covers 148 to 150.
                val strokeWidth = 1.dp.toPx()
                val y = size.height - strokeWidth / 2
                drawLine(
                    color = Color.Gray,
                    start = Offset(0f, y),
                    end = Offset(size.width, y),
                    strokeWidth = strokeWidth
                )
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {

        // Fixed 35 dp thumbnail; tapping it starts playback, the same as tapping the title.
        AsyncImage(
            model = asyncImageBuilder(item.sessionItem.sessionImageUrl),
            contentDescription = item.sessionItem.audioFileName,
            modifier = Modifier
                .size(35.dp)
                .clickableNoRipple(onClick = { onClickPlay() })
                ,
            contentScale = ContentScale.Inside,
        )
        Spacer(modifier = Modifier.width(13.dp))
        // Weight 1f makes this column take all the width left after the image, the spacers and the
        // 18 dp ellipsis, so long text is cut off instead of pushing the menu out of the row.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalArrangement = Arrangement.spacedBy(0.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier,
                contentAlignment = Alignment.TopStart
            ) {
                // A null file name shows as an empty title. With softWrap false the title is not
                // wrapped, so long names end in an ellipsis.
                Text(
                    text = item.sessionItem.audioFileName ?: "",
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .clickableNoRipple { onClickPlay() },
                    color = Color.White,
                    fontSize = LocalDim.current.font_size_14,
                    letterSpacing = 0.01.sp,
                    lineHeight = LocalDim.current.font_size_16,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3,
                    softWrap = false
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment =  Alignment.CenterVertically
            ) {
                // Weight 1f lets the summary shrink, leaving room for the spacer and the optional
                // icon at the row's end.
                Text(
                    text = listenedDataString,
                    color = Color.White,
                    fontSize = LocalDim.current.font_size_13,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    softWrap = false,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                )
                Spacer(modifier = Modifier.width(4.dp))
                // The icon appears only when the item reports it is valid for an achievement;
                // otherwise the summary text can use the freed width.
                if(item.isValidForAchievement()){
                    Image(
                        painter = painterResource(R.drawable.achievement_activity),
                        contentDescription = stringResource(id = R.string.clock_icon),
                        modifier = Modifier
                            .size(LocalDim.current.dimens_16),
                        contentScale = ContentScale.Fit,
                        alignment = Alignment.Center
                    )
                }
            }
        }

        Spacer(modifier = Modifier.width(8.dp))

        // The ellipsis is kept to 18 dp wide despite its 40-size font, so the weighted column's
        // width stays predictable.
        Text(
            text = stringResource(id = R.string.vertical_ellipsis),
            style = TextStyle(
                color = Color.White,
                fontSize = LocalDim.current.font_size_40,
            ),
            modifier = Modifier
                .width(18.dp)
                .clickableSingle(
                    onClick = {
                        profileViewModel.activityItem = item
                        profileViewModel.listenedString = listenedDataString
                        profileViewModel.onClickShare = onClickShare
                        profileViewModel.percentListened = item.percentListened ?: 0
                        peekBottomSheet(coroutineScope, profileViewModel.bottomSheetState)
                    },
                )
        )
    }
}
