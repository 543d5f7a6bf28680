/*
 * Builds the activity-history screen: it reads the host activity's shared view models, mirrors the
 * activity list from `ActivityViewModel` into local Compose state and picks one of three bodies (a
 * pull-to-refresh list, an empty state, or a login prompt). On first entry it asks
 * `SessionsViewModel` to upload offline sessions, then refreshes the list through one callback or
 * turns on the reload flag through the other. While sessions are syncing, the reload icon in the
 * header spins; tapping it runs the same upload and refresh again. `StreakSavedItem` is a separate
 * row that shows a streak-freeze message with a red-tinted bar on its left edge.
 */
package com.app.features.view.composables.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.R
import com.app.core.extension.clickableNoRipple
import com.app.core.extension.findActivity
import com.app.core.extension.observeLiveDataAsState
import com.app.core.extension.showShortToast
import com.app.features.model.ActivitySessionItem
import com.app.features.util.AnalyticsManager
import com.app.features.util.AppPreferences
import com.app.features.util.NavDrawerManager
import com.app.features.util.goToStartActivity
import com.app.features.viewModel.ActivityViewModel
import com.app.features.viewModel.PlayerViewModel
import com.app.features.viewModel.SessionsViewModel
import com.app.ui.theme.primary85
import com.app.ui.theme.tomato
import com.app.ui.theme.velvet
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import unnamed.LocalDim

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Activities(navigator: DestinationsNavigator) {
    // The context serves several jobs: finding the host activity for view model scoping, showing
    // toasts, reading strings and starting the login flow.
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // All three view models are scoped to the host activity rather than to this destination, so
    // any screen that uses the same owner gets the same instances. The cast fails if
    // `findActivity()` does not return a `ViewModelStoreOwner`.
    val activityViewModel: ActivityViewModel =
        viewModel(viewModelStoreOwner = context.findActivity() as ViewModelStoreOwner)

    val playerViewModel: PlayerViewModel =
        viewModel(viewModelStoreOwner = context.findActivity() as ViewModelStoreOwner)

    val sessionsViewModel: SessionsViewModel =
        viewModel(viewModelStoreOwner = context.findActivity() as ViewModelStoreOwner)

    // Local copy of the LiveData list, rebuilt in full on every emission so the list content reads
    // a stable snapshot.
    val activityItems = remember { mutableStateListOf<ActivitySessionItem>() }
    // Starts as false, so the list branch is composed until the first emission reports an empty or
    // null list.
    val isEmptyActivity = remember { mutableStateOf(false) }

    // Starts as true and is passed to the list content. The launcher callback sets it back to true
    // whenever the launched activity returns, whatever its result code.
    val isShareActivityDone = remember { mutableStateOf(true) }

    // Rotation angle of the reload icon, in degrees.
    val rotationState = remember { Animatable(0f) }

    // Drives the indicator of `PullToRefreshBox` below.
    val isRefreshing by activityViewModel.isRefreshing()
        .collectAsState()

    val shouldShowReload by activityViewModel.shouldShowReload.collectAsState()

    val state = rememberPullToRefreshState()

    // Keyed on the current sync flag, so a change in its value cancels the running effect and
    // starts a new one. With `true`, the angle animates from 0 to 360 over 1000 ms with linear
    // easing, jumps back to 0 on each cycle and never completes. With `false`, the cancelled
    // animation is left mid-turn, so `snapTo(0f)` resets the icon upright.
    LaunchedEffect(sessionsViewModel.isSyncingActivities()) {
        if (sessionsViewModel.isSyncingActivities()) {
            rotationState.animateTo(
                targetValue = 360f,
                animationSpec = infiniteRepeatable(
                    animation = tween(1000, easing = LinearEasing),
                    repeatMode = RepeatMode.Restart
                )
            )
        } else {
            rotationState.snapTo(0f)
        }
    }

    // A null emission is treated as an empty list: `clear` plus `addAll` of an empty list leaves
    // the list empty, and `isNullOrEmpty` marks the screen empty for both null and `[]`.
    activityViewModel.activityList.observeLiveDataAsState {
        activityItems.clear()
        activityItems.addAll(it ?: mutableListOf())
        isEmptyActivity.value = it.isNullOrEmpty()
    }

    // The `Unit` key makes this run once each time the screen enters composition, not on
    // recomposition. The first callback refreshes the list; the second sets the reload flag so the
    // header shows the retry icon.
    LaunchedEffect(key1 = Unit) {
        sessionsViewModel.uploadOfflineSessionsAndSeconds({
            activityViewModel.refresh()
        },
            { activityViewModel.setReload(true) })
        AnalyticsManager.trackOpenPage("Activity Page")
    }

    // The callback ignores the `ActivityResult` and only re-arms the share flag; the launcher
    // itself is handed to the list content.
    val launcher =
        rememberLauncherForActivityResult(contract = ActivityResultContracts.StartActivityForResult()) {
            isShareActivityDone.value = true
        }


    // The `Box` lets the drawer overlay at the bottom sit on top of the whole column.
    Box { Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = LocalDim.current.dimens_16),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header with title and reload button
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_activity_inactive),

                contentDescription = stringResource(id = R.string.icon_activity_list),
                modifier = Modifier
                    .size(LocalDim.current.dimens_17),
                contentScale = ContentScale.Fit
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = stringResource(id = R.string.activity),
                color = Color.White,
                fontSize = LocalDim.current.font_size_16,
                letterSpacing = (-0.01).sp,
                lineHeight = 23.sp
            )
            // `weight(1f)` takes all the width left in the row, which pushes the reload icon to
            // the far end.
            Spacer(modifier = Modifier.fillMaxWidth().weight(1f))

            // The reload icon appears only after something sets `shouldShowReload`, for example
            // the second callback of the first-entry upload.
            if (shouldShowReload) {
                Image(
                    painter = painterResource(id = R.drawable.activity_reload),
                    contentDescription = null,
                    modifier = Modifier
                        .size(LocalDim.current.dimens_18)
                        .rotate(rotationState.value)
                        .clickableNoRipple {
                            // Same upload-then-refresh call as on first entry, but here the second
                            // callback shows a connectivity toast instead of setting the reload
                            // flag.
                            sessionsViewModel.uploadOfflineSessionsAndSeconds({
                                activityViewModel.refresh()
                            },
                                {
                                    context.showShortToast(
                                        context.getString(
                                            R.string.error_connectivity
                                        )
                                    )
                                })
                        },
                    contentScale = ContentScale.Fit
                )
            }
        }
        Spacer(modifier = Modifier.height(13.dp))

        // Three outcomes: logged in with items shows the refreshable list, logged in with no items
        // shows the empty state, and logged out shows the login prompt.
        if (AppPreferences.isUserLogged) {
            if (!isEmptyActivity.value) {
                // The pull gesture only calls `refresh()`; unlike the reload icon, it does not run
                // the offline-session upload first.
                PullToRefreshBox(
                    isRefreshing = isRefreshing,
                    onRefresh = { activityViewModel.refresh() },
                    state = state
                ) {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize(),
                    ) {
                        // `ActivitiesLazyColumnContent` returns a function that is invoked with
                        // the `LazyColumn` receiver (`this`), so that it adds the list items to
                        // this scope.
                        ActivitiesLazyColumnContent(
                            activityItems,
                                activityViewModel,
                                context,
                                coroutineScope,
                                playerViewModel,
                                navigator, launcher,
                                isShareActivityDone
                            )(this)
                    }
                }
            } else {
                // `weight(1f)` makes this column fill the height left below the header, so the
                // empty-state content is centred in that space rather than on the whole screen.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.bg_activity_no_media),
                        contentDescription = stringResource(id = R.string.icon_activity_empty),
                        modifier = Modifier
                            .size(134.dp),
                    )
                    Spacer(modifier = Modifier.height(44.dp))
                    Text(
                        text = stringResource(id = R.string.no_recorded_activity),
                        color = Color.White,
                        fontSize = 18.sp,
                        letterSpacing = (-0.01).sp,
                        lineHeight = 23.sp
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = stringResource(id = R.string.start_listening_to_sessions),
                        color = Color.White,
                        fontSize = LocalDim.current.font_size_16
                    )
                }
            }
        } else {
            // Holds the centred message, which is weighted to fill the free space, and then the
            // login button, which sits at the bottom with a 27 dp gap beneath it.
            Column(
                modifier = Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.bg_activity_no_media),
                        contentDescription = null,
                        modifier = Modifier
                            .size(134.dp),
                        contentScale = ContentScale.Fit
                    )
                    Spacer(modifier = Modifier.height(44.dp))
                    Text(
                        text = stringResource(id = R.string.login_to_unlock_activity),
                        color = Color.White,
                        fontSize = 18.sp,
                        letterSpacing = (-0.01).sp,
                        lineHeight = 23.sp,
                        textAlign = TextAlign.Center
                    )
                }
                // The button hands off to `goToStartActivity` with the current context.
                Button(
                    onClick = {
                        goToStartActivity(context)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(LocalDim.current.dimens_56)
                        .padding(
                            horizontal = LocalDim.current.dimens_16,
                        ),
                    shape = RoundedCornerShape(LocalDim.current.dimens_16),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = velvet
                    )
                ) {
                    Text(
                        text = context.getString(R.string.log_in),
                        color = Color.White,
                        fontSize = LocalDim.current.font_size_20
                    )
                }
                Spacer(modifier = Modifier.height(27.dp))
            }
        }
        }
        // Blocks clicks on the screen while the navigation drawer is open
        if (NavDrawerManager.isOpen()) {
            // The empty click handler consumes taps. Because this is the last child of the `Box`,
            // it is drawn above the column and catches every touch on the screen.
            Box(modifier = Modifier
                .fillMaxSize()
                .clickableNoRipple {
                })
        }
    }
}

/**
 * Draws a fixed 60 dp row: a star icon, then the streak-freeze-used label above `dateString`,
 * which is shown exactly as passed in, with no formatting.
 */
@Composable
fun StreakSavedItem(dateString: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .background(primary85)
            .drawBehind {
                // The 5 dp width is converted to pixels with the current density; at density 2.0
                // that gives a 10 px bar. It runs the full row height from the left edge and is
                // painted after the `primary85` background but before the row's children.
                val borderSize = 5.dp.toPx()
                drawRect(
                    color = tomato,
                    topLeft = Offset(0f, 0f),
                    size = Size(borderSize, size.height)
                )
            },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter =
            painterResource(
                id = R.drawable
                    .ic_alert_star_white
            ),
            contentDescription = null,
            modifier = Modifier
                .size(35
                    .dp),
            contentScale = ContentScale.Fit,
        )
        Spacer(modifier = Modifier.width(13.dp))
        // `weight(1f)` gives the text column all the width left after the icon and spacer.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalArrangement = Arrangement.spacedBy(0.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Box(
                contentAlignment = Alignment.TopStart,
            ) {
                // The `Box` aligns its children top-start by default, but this text overrides that
                // with `CenterStart` through its own `align` modifier.
                Text(
                    text = stringResource(
                        id =
                        R.string.streak_freeze_used
                    ),
                    modifier = Modifier.align(Alignment.CenterStart),
                    color = Color.White,
                    fontSize =
                    LocalDim.current.font_size_14,
                    letterSpacing = 0.01.sp,
                    lineHeight = LocalDim.current.font_size_16,
                )
            }
            // `fillMaxWidth` on the parent column lets a long date run across the whole remaining
            // width.
            Text(
                text = dateString,
                color = Color.White,
                fontSize =
                LocalDim.current.font_size_13,
                textAlign = TextAlign.Start,
            )
        }
    }
}
