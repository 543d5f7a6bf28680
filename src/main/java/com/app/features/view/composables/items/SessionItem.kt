/*
 * Renders one row of a session list: a square thumbnail, the title, a row of action buttons and a
 * duration pill, with a download progress bar along the bottom. Download state comes in as the
 * status parameter, while favorite state is read from a SessionsViewModel shared across the
 * activity. A polling loop samples download progress into local state, and that state drives an
 * animated progress value. The row at index 1 also records the window positions of its download
 * and favorites buttons in ScreenOverlayManager, once each, guarded by flags.
 */
package com.app.features.view.composables.items

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import coil.size.Size
import com.app.R
import com.app.core.extension.alpha
import com.app.core.extension.clickableNoRipple
import com.app.core.extension.collectFlow
import com.app.core.extension.findActivity
import com.app.core.extension.makeToast
import com.app.features.model.SessionItem
import com.app.features.util.AppPreferences
import com.app.features.util.DownloadStatus
import com.app.features.util.ScreenOverlayManager
import com.app.features.util.asyncImageBuilder
import com.app.features.util.isFavoritesOffsetsCalculated
import com.app.features.util.isSessionOffsetsCalculated
import com.app.features.view.composables.components.SessionItemButton
import com.app.features.viewModel.AppStateViewModel
import com.app.features.viewModel.SessionsViewModel
import com.app.ui.theme.fadedPurple
import com.app.ui.theme.progressPink
import com.app.ui.theme.white10
import kotlinx.coroutines.delay
import unnamed.LocalDim

/**
 * The caller supplies the row's actions as callbacks, so this composable never starts downloads or
 * playback itself. The index is used only to decide which row measures the button positions for
 * the overlay.
 */
@Composable
fun SessionItem(
    sessionItem: SessionItem,
    status: DownloadStatus,
    onClickDownloadListener: () -> Unit,
    onClickPlayListener: () -> Unit,
    onClickRemoveListener: () -> Unit,
    onClickInfoListener: () -> Unit,
    index: Int
) {
    val ctx = LocalContext.current
    // Both view models are scoped to the activity, so every row and any other composable in the
    // same activity share one instance. The unchecked cast throws if the result is not a
    // ViewModelStoreOwner.
    val activity = LocalContext.current.findActivity()
    val sessionsViewModel: SessionsViewModel = viewModel(
        viewModelStoreOwner = activity as ViewModelStoreOwner,
    )
    val appStateViewModel: AppStateViewModel = viewModel(
        viewModelStoreOwner = activity as ViewModelStoreOwner,
    )
    val  density = LocalDensity.current
    val view = LocalView.current
    // Starts false and is updated only by the favoriteSessions collector below, not by the
    // favorite button's click handler.
    var isFavorite by remember { mutableStateOf(false) }
    // Keyed on sessionItem, so the subscription check runs again only when a different item is
    // passed in. A change in subscription during composition is not picked up until then.
    val isUnlocked by remember(sessionItem) {
        mutableStateOf(sessionItem.free == true || AppPreferences.isUserSubscribed())
    }

    // Not keyed, so these values are computed once when the row enters composition. The non-null
    // assertion throws if duration is null.
    val seconds = remember {
        (sessionItem.duration!! % 60).toInt().toString()
    }
    val minutes = remember {
        (sessionItem.duration!! / 60).toInt().toString()
    }
    // Pads single digits with a leading zero. For example, duration 125 gives minutes "2" and
    // seconds "5", which become "02:05". Minutes of 100 or more are kept whole, so 6000 gives
    // "100:00".
    val time = remember {
         (if (minutes.length == 1) "0$minutes" else minutes) + ":" + (if (seconds.length == 1) "0$seconds" else seconds)
    }
    // Download progress as a fraction from 0 to 1, written only by the polling loop.
    var dProgress by remember { mutableStateOf(0f) }

    // On each emission, the row recomputes whether this item is among the favorites.
    sessionsViewModel.favoriteSessions.collectFlow {
        isFavorite = sessionsViewModel.isFavorite(sessionItem)
    }
    // Polls the download progress every 500 ms after an initial delay
    val currentStatus by rememberUpdatedState(status)
    // Keyed on Unit, so the loop starts once and runs until the row leaves composition.
    // rememberUpdatedState lets the loop read the newest status without restarting.
    LaunchedEffect(Unit) {
        delay(500)
        while (true) {
            // Progress is treated as a percentage. For example, a progress of 40 gives 0.4. Any
            // status other than Downloading resets the sample to 0.
            dProgress = (currentStatus as? DownloadStatus.Downloading)?.let { it.progress / 100f } ?: 0f
            delay(500)
        }
    }

    // The target is the sampled fraction while downloading, 1 once downloaded and 0 otherwise. The
    // material progress animation smooths the jumps between the 500 ms samples.
    val animatedProgress by animateFloatAsState(
        targetValue = if(status is DownloadStatus.Downloading) dProgress else if(status is DownloadStatus.Downloaded) 1f else 0f,
        animationSpec = ProgressIndicatorDefaults.ProgressAnimationSpec,
        label = "sessionItemProgress"
    )

    // The whole 91 dp row starts playback when tapped, and so do the thumbnail and the title.
    Box(modifier = Modifier
        .drawBehind { sessionItemDrawBehind() }
        .clickableNoRipple { onClickPlayListener.invoke() }
        .height(91.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(horizontal = 16.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Because aspectRatio takes the height constraint first, the thumbnail becomes a
            // square as tall as the padded row.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .aspectRatio(1f, true)
                    .clickableNoRipple { onClickPlayListener.invoke() },
                contentAlignment = Alignment.TopStart
            ) {
                // The image is requested at 256 by 256. The same placeholder shows both while
                // loading and on failure.
                AsyncImage(
                modifier = Modifier
                    .fillMaxSize()
                    .aspectRatio(1f, true),
                    model = asyncImageBuilder(data = sessionItem.sessionImageUrl, size = Size(256,256)),
                contentDescription = sessionItem.audioFileName,
                placeholder = painterResource(R.drawable.ic_placeholder),
                error = painterResource(R.drawable.ic_placeholder)
                )

                // Locked sessions get a fadedPurple layer over the thumbnail.
                if (!isUnlocked) {
                    Box( modifier = Modifier
                        .fillMaxSize()
                        .background(color = fadedPurple))
                }
            }

            Spacer(modifier = Modifier.width(8.dp))
            // weight(1f) gives this column all the width left between the thumbnail and the
            // duration pill.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start,
            ) {
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Text(
                            text = sessionItem.audioFileName ?: "",
                            modifier = Modifier
                                .align(Alignment.TopStart)
                                .alpha(alpha = isUnlocked.alpha)
                                .clickableNoRipple { onClickPlayListener.invoke() },
                            fontSize = LocalDim.current.font_size_12,
                            letterSpacing = 0.01.sp,
                            lineHeight = 13.sp,
                            color = Color.White,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 3
                        )
                    }
                // The buttons scroll sideways instead of being clipped when the column is narrow.
                Row(
                    modifier = Modifier.horizontalScroll(state = rememberScrollState()),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Download and favorites appear only for unlocked sessions. The info button
                    // below is shown whether or not the session is locked.
                    if (isUnlocked) {

                        // Download //
                        SessionItemButton(
                            modifier = Modifier.onGloballyPositioned {
                                // onGloballyPositioned fires on every layout pass. The flag makes
                                // the write happen once, and the flag is set only after both
                                // offsets are stored. Positions are converted from pixels to dp
                                // with the current density.
                                if(index == 1){
                                    with(density){
                                        val topOffset = it.localToWindow(Offset.Zero).y.toDp()
                                        if(!isSessionOffsetsCalculated().value) ScreenOverlayManager.topOffsetForSession.value = topOffset
                                        val leftOffset = it.localToWindow(Offset.Zero).x.toDp()
                                        // The stable left system inset is taken off the stored
                                        // value. For example, a window x of 120 dp with a 24 dp
                                        // inset stores 96 dp. If rootWindowInsets is null, nothing
                                        // is taken off.
                                        val insetLeft = (view.rootWindowInsets?.stableInsetLeft ?: 0).toDp()
                                        if(!isSessionOffsetsCalculated().value){
                                            ScreenOverlayManager.downloadImageLeftOffset.value = leftOffset - insetLeft
                                            // offsetsCalculated is set true only while the overlay
                                            // flow is not yet marked done.
                                            ScreenOverlayManager.offsetsCalculated.value = !ScreenOverlayManager.overlayFlowIsDone.value
                                            isSessionOffsetsCalculated().value = true
                                        }
                                    }

                                }
                            },
                            iconId = status.takeIf { it is DownloadStatus.Downloaded }?.let { R.drawable.ic_remove } ?: R.drawable.ic_download,
                            textId = status.takeIf { it is DownloadStatus.Downloaded }?.let { R.string.free_space }
                                ?: if(status is DownloadStatus.Downloading) R.string.downloading else R.string.download,
                            onClickListener ={
                                if (status is DownloadStatus.Downloaded) onClickRemoveListener.invoke()
                                else if(status is DownloadStatus.Initial){
                                    // This branch handles only DownloadStatus.Initial. Downloaded
                                    // calls the remove callback, and any other status, such as
                                    // Downloading, shows the in-progress toast instead.
                                    if (isUnlocked) {
                                        onClickDownloadListener.invoke()
                                    }
                                }else ctx.makeToast(ctx.getString(R.string.downloading_in_progress))
                            }
                        )
                        // Favorites //
                        Spacer(Modifier.width(LocalDim.current.dimens_6))
                        // The favorites button is measured the same way as the download button.
                        // Its offsets use a separate flag and do not subtract the left inset.
                        SessionItemButton(
                            modifier = Modifier
                                .onGloballyPositioned {
                                    // Only the row at index 1 stores the favorites offsets, and
                                    // the write happens once.
                                    if(index == 1){
                                        with(density){
                                            val topOffset = it.localToWindow(Offset.Zero).y.toDp()
                                            if(!isFavoritesOffsetsCalculated().value) ScreenOverlayManager.favoritesTopOffset.value = topOffset
                                            val leftOffset = it.localToWindow(Offset.Zero).x.toDp()
                                            if(!isFavoritesOffsetsCalculated().value){
                                                ScreenOverlayManager.favoritesLeftOffset.value = leftOffset
                                                ScreenOverlayManager.offsetsCalculated.value = !ScreenOverlayManager.overlayFlowIsDone.value
                                                isFavoritesOffsetsCalculated().value = true
                                            }
                                        }

                                    }
                                },
                            iconId = if (isFavorite) R.drawable.star_filled else R.drawable.star,
                            textId = if (isFavorite) R.string.remove else R.string.add,
                            onClickListener = {
                                if (!AppPreferences.isUserLogged) {
                                    // Users who are not logged in get the shared login dialog, and
                                    // the favorites are left unchanged.
                                    appStateViewModel.showLoginDialog.value = true
                                } else if (isFavorite) {
                                    // isFavorite is not toggled here. It changes when
                                    // favoriteSessions emits the updated list.
                                    sessionsViewModel.removeFavorites(sessionItem)
                                } else {
                                    sessionsViewModel.addToFavorites(sessionItem)
                                }
                            }
                        )
                    }

                    // The info button is shown only when the session carries sessionInfo, and its
                    // click goes straight to the caller.
                    if (sessionItem.sessionInfo != null) {
                        Spacer(Modifier.width(LocalDim.current.dimens_6))
                        SessionItemButton(
                            iconId = R.drawable.ic_info,
                            textId = R.string.info,
                            onClickListener = { onClickInfoListener.invoke() }
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.width(8.dp))
            // The duration pill sits at the top of the row's height rather than centred.
            Column(
                modifier = Modifier
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                content = {
                    PlayTimeButton(
                        time = time,
                        isUnlocked = isUnlocked,
                        background = white10
                    )
                }
            )
        }

        // The bar fades in over 200 ms. When it hides, it waits 750 ms and then fades out over 200
        // ms.
        val fadeInAnimation = fadeIn(animationSpec = tween(200))
        val delayedFadeOutAnimation = fadeOut(
            animationSpec = tween(durationMillis = 200, delayMillis = 750)
        )
        // The bar is visible only while Downloading. When the status becomes Downloaded, the
        // animated target jumps to 1, so the bar fills during the 750 ms delay before it fades.
        AnimatedVisibility(
            visible = status is DownloadStatus.Downloading,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .wrapContentHeight()
                .padding(start = 16.dp),
            enter = fadeInAnimation ,
            exit = delayedFadeOutAnimation
        ) {
            // The lambda reads the animated value at draw time. The transparent track leaves only
            // the filled part drawn.
            LinearProgressIndicator(
                progress = {animatedProgress},
                modifier = Modifier.fillMaxWidth(),
                color = progressPink,
                trackColor = Color.Transparent
            )
        }
    }
}

/**
 * Draws a 22 dp pill whose 11 dp corner radius makes its ends fully round. The pill shows a play
 * icon, or a lock icon when the session is locked, followed by the time text. The modifier
 * parameter is applied to the icon, not to the pill.
 */
@Composable
fun PlayTimeButton(modifier: Modifier = Modifier,isUnlocked: Boolean, time: String, background: Color) {
    Row(
        modifier = Modifier
            .height(22.dp)
            .background(color = background, shape = RoundedCornerShape(11.dp))
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        content = {
            Image(
                painter = painterResource(id = if (isUnlocked) R.drawable.ic_play else R.drawable.ic_lock),
                modifier = modifier.width(8.dp),
                alignment = Alignment.Center,
                contentDescription = null,
                contentScale = ContentScale.Fit,
            )
            Text(
                text = time,
                style = LocalTextStyle.current.copy(
                    color = Color.White,
                    fontSize = LocalDim.current.font_size_12,
                    letterSpacing = 0.sp,
                ),
            )
        }
    )
}
