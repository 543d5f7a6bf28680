/*
 * Renders two bottom sheets built on the dokar sheets library: a plain info sheet for a session,
 * and a richer sheet for a listening-activity entry with listen progress, sharing and a favorite
 * toggle. Both take a caller-owned BottomSheetState, so showing, peeking and hiding are driven
 * from outside and these functions only describe the sheet's content. The plain sheet reports play
 * presses through a callback. The favorite sheet talks directly to activity-scoped
 * SessionsViewModel and AppStateViewModel instances to read and change favorites, keeping a
 * remembered local flag that the favoriteSessions flow refreshes.
 */
package com.app.features.view.composables.dialogs

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import coil.size.Size
import com.app.R
import com.app.core.extension.clickableNoRipple
import com.app.core.extension.collectFlow
import com.app.core.extension.findActivity
import com.app.features.model.ActivitySessionItem
import com.app.features.service.player.PlaySessionService
import com.app.features.util.asyncImageBuilder
import com.app.features.viewModel.AppStateViewModel
import com.app.features.viewModel.SessionsViewModel
import com.app.ui.theme.primaryBright
import com.dokar.sheets.BottomSheetState
import com.dokar.sheets.PeekHeight
import com.dokar.sheets.m3.BottomSheet
import unnamed.LocalDim

/**
 * Shows a session's thumbnail, name and scrollable info text in a sheet controlled by sheetState.
 * The replay button appears only when sessionUnlock is true, and its click only invokes onPlay.
 * While the image loads, and if loading fails, the ic_placeholder painter is shown instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@SuppressLint("LocalContextGetResourceValueCall")
@Composable
fun InfoBottomSheet(
    image: String?,
    name: String,
    infoText: String,
    onPlay: () -> Unit,
    sheetState: BottomSheetState,
    sessionUnlock: Boolean,
) {
    // An empty dragHandle lambda replaces the library's default handle, so the sheet is drawn
    // without one.
    BottomSheet(
        state = sheetState,
        backgroundColor = primaryBright,
        dragHandle = {
        },
        content = {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = primaryBright)
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // SpaceBetween keeps the thumbnail at the start and, when shown, the replay button
                // at the end, with the name filling the space between them.
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Size(256, 256) is handed to asyncImageBuilder as the requested image size,
                    // independent of the 33 dp size it is displayed at.
                    AsyncImage(
                        model = asyncImageBuilder(
                            image, Size(256, 256)
                        ),
                        contentDescription = null,
                        modifier = Modifier
                            .size(33.dp),
                        placeholder = painterResource(id = R.drawable.ic_placeholder),
                        error = painterResource(id = R.drawable.ic_placeholder),
                        contentScale = ContentScale.Fit
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // Inside the Row, weight(1f) decides the width: the name gets whatever is left
                    // after the thumbnail, the spacers and the fixed 80 dp button, so a long name
                    // wraps instead of pushing the button off screen.
                    Text(
                        text = name,
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),

                        color = Color.White,
                        fontSize = LocalDim.current.font_size_13,
                        letterSpacing = (-0.01).sp,
                        lineHeight = 16.sp,
                    )
                    // The leading spacer sits inside the condition, so a locked session leaves no
                    // trailing 8 dp gap after the name.
                    if (sessionUnlock) {
                        Spacer(modifier = Modifier.width(8.dp))
                        // The fixed 80 by 30 dp outline has to hold the 15 dp icon, the 4 dp gap
                        // and the label side by side.
                        OutlinedButton(
                            onClick = { onPlay() }, modifier = Modifier
                                .width(80.dp)
                                .height(30.dp),
                            shape = RoundedCornerShape(5.dp), // Set border radius
                            border = BorderStroke(1.dp, Color.White),
                            contentPadding = PaddingValues(0.dp) // Remove padding inside the button
                        ) {
                            Icon(
                                imageVector = Icons.Default.PlayArrow,
                                contentDescription = "Play",
                                tint = Color.White,
                                modifier = Modifier.size(15.dp)
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            Text(
                                text = "REPLAY",
                                color = Color.White,
                                fontSize = LocalDim.current.font_size_10,
                                letterSpacing = (-0.01).sp,
                                lineHeight = 13.sp,
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(17.dp))
                // verticalScroll lets infoText that is taller than the space left in the sheet
                // scroll inside the column instead of being clipped; rememberScrollState keeps the
                // position across recompositions.
                Text(
                    text = infoText,
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                    color = Color.White,
                    fontSize = LocalDim.current.font_size_14,
                    letterSpacing = (-0.01).sp,
                    lineHeight = 23.sp
                )
            }
        })
}

/**
 * Shows an activity entry's session thumbnail, file name, listen summary, an optional achievement
 * badge, a dimmed note on whether the listen counted, and Share and favorite rows. percentListened
 * only selects and fills the note's string; listenedDataString is shown exactly as given. Sharing
 * is delegated to onClickShare, while favoriting calls SessionsViewModel directly.
 */
@OptIn(ExperimentalMaterial3Api::class)
@SuppressLint("LocalContextGetResourceValueCall")
@Composable
fun InfoBottomSheetFavorite(
    activityItem: ActivitySessionItem,
    sheetState: BottomSheetState,
    listenedDataString: String,
    percentListened: Int,
    onClickShare: () -> Unit
) {
    val context = LocalContext.current
    // Both view models come from the activity's ViewModelStoreOwner rather than the composition's
    // default owner, so they are the same instances that other code using that activity as owner
    // sees; the as cast throws if findActivity's result is not a ViewModelStoreOwner.
    val sessionViewModel: SessionsViewModel = viewModel(context.findActivity() as ViewModelStoreOwner)
    val appStateViewModel: AppStateViewModel = viewModel(context.findActivity() as ViewModelStoreOwner)

    // Starts false each time the sheet enters composition and is only corrected when
    // favoriteSessions delivers a value or the user taps, so the star can briefly show as not
    // favorite.
    val isFavorite = remember { mutableStateOf(false) }

    // A listen only counts once at least 90 percent of the session was played
    val formattedString = if (percentListened < PlaySessionService.MIN_PERCENT_TO_SEND_LISTENED) {
        // The comparison is strict, so a percentage exactly equal to MIN_PERCENT_TO_SEND_LISTENED
        // takes the counted branch; for example, with percentListened 45 and a larger minimum, the
        // not-counted string is formatted with 45.
        stringResource(id = R.string.percent_listened_not_counted, percentListened)
    } else {
        stringResource(id = R.string.percent_listened_counted, percentListened)
    }

    // On each emission it asks the view model's isFavorite for this session instead of reading the
    // emitted value itself, so the local flag follows whatever isFavorite reports.
    sessionViewModel.favoriteSessions.collectFlow {
        isFavorite.value = sessionViewModel.isFavorite(activityItem.sessionItem)
    }

    // PeekHeight.dp(300) makes the sheet rest partially expanded at 300 dp; the content column
    // only fills the width, so its height follows its children.
    BottomSheet(
        state = sheetState,
        peekHeight = PeekHeight.dp(300),
        backgroundColor = primaryBright,
        dragHandle = {
        },
        content = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = primaryBright)
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AsyncImage(
                        model = asyncImageBuilder(
                            activityItem.sessionItem.sessionImageUrl, Size(256, 256)
                        ),
                        contentDescription = null,
                        modifier = Modifier
                            .size(35.dp),
                        placeholder = painterResource(id = R.drawable.ic_placeholder),
                        error = painterResource(id = R.drawable.ic_placeholder),
                        contentScale = ContentScale.Fit
                    )
                    Spacer(modifier = Modifier.width(16.dp))
                    // The two positional arguments are the column's verticalArrangement and
                    // horizontalAlignment.
                    Column(modifier = Modifier.fillMaxWidth(), Arrangement.Center, Alignment.Start) {
                        // A null audioFileName renders as an empty line.
                        Text(
                            text = activityItem.sessionItem.audioFileName ?: "",
                            color = Color.White,
                            fontSize = LocalDim.current.font_size_15,
                            letterSpacing = (-0.01).sp,
                            lineHeight = LocalDim.current.font_size_18,
                        )
                        Row(
                            modifier = Modifier
                                .fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = listenedDataString,
                                color = Color.White,
                                fontSize = LocalDim.current.font_size_13,
                                textAlign = TextAlign.Start
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            // The badge is drawn only when the activity item reports itself as
                            // valid for an achievement; that rule lives in ActivitySessionItem.
                            if (activityItem.isValidForAchievement()) {
                                Image(
                                    painter = painterResource(id = R.drawable.achievement_activity),
                                    contentDescription = stringResource(R.string.clock_icon),
                                    contentScale = ContentScale.Fit,
                                    alignment = Alignment.Center,
                                    modifier = Modifier.size(LocalDim.current.dimens_16)
                                )
                            }
                        }
                    }
                }
                Spacer(modifier = Modifier.height(17.dp))
                // Modifier order matters here: the translucent rounded background is drawn before
                // alpha, so only the icon and the note are drawn at half opacity while the 10
                // percent white backdrop keeps its own strength.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            Color.White.copy(alpha = 0.1f),
                            RoundedCornerShape(4.dp)
                        )
                        .padding(8.dp)
                        .alpha(0.5f),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_info),
                        contentDescription = stringResource(R.string.clock_icon),
                        contentScale = ContentScale.Fit,
                        alignment = Alignment.Center,
                        modifier = Modifier.size(LocalDim.current.dimens_16)
                    )
                    Spacer(modifier = Modifier.width(11.dp))
                    // fillMaxWidth gives the note the width left after the 16 dp icon and the 11
                    // dp gap, so long text wraps within the row.
                    Text(
                        text = formattedString,
                        modifier = Modifier.fillMaxWidth(),
                        style = TextStyle.Default.copy(
                            color = Color.White,
                            fontSize = LocalDim.current.font_size_12,
                            letterSpacing = 0.sp
                        )
                    )
                }
                Spacer(modifier = Modifier.height(22.dp))
                // The whole row is the tap target, shown without a ripple, and a tap only forwards
                // to onClickShare.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickableNoRipple {
                            onClickShare()
                        },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_share),
                        contentDescription = null,
                        modifier = Modifier
                            .size(16.dp)
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    Text(
                        text = "Share",
                        style = TextStyle.Default.copy(
                            color = Color.White,
                            fontSize = LocalDim.current.font_size_16,
                            letterSpacing = 0.sp
                        )
                    )
                }
                Spacer(modifier = Modifier.height(29.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickableNoRipple {
                            // appStateViewModel is passed along to the sessions view model;
                            // whether the session is added or removed is decided inside
                            // toggleFavorite.
                            sessionViewModel.toggleFavorite(activityItem.sessionItem, appStateViewModel)
                            // Flips the local flag at once so the star and label change on tap;
                            // the next favoriteSessions emission then overwrites it with
                            // isFavorite's answer, so the two agree only if toggleFavorite took
                            // effect.
                            isFavorite.value = !isFavorite.value
                        },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically

                ) {
                    // The icon and the label below both read the same isFavorite flag, so they
                    // always switch together.
                    Image(
                        painter = painterResource(id = if (isFavorite.value) R.drawable.ic_star_filled else R.drawable.ic_star),
                        contentDescription = null,
                        modifier = Modifier
                            .size(16.dp)
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    Text(
                        text = if (isFavorite.value) stringResource(id = R.string.remove_from_favorites) else stringResource(id = R.string.add_to_favorites),
                        style = TextStyle.Default.copy(
                            color = Color.White,
                            fontSize = LocalDim.current.font_size_16,
                            letterSpacing = 0.sp
                        )
                    )
                }
                Spacer(modifier = Modifier.height(24.dp))
            }
        })
}
