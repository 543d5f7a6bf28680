/*
 * Renders the achievements page of a pager as one of four views: a logged-out prompt, a loading
 * view, the signed-in stats and achievement list, or an offline message. On entry, one-shot
 * effects log the page view, pass a stored preference to the ViewModel and read the stored login
 * flag, requesting the profile only for a logged-in user. The activity-scoped ViewModel answers
 * through three streams: user activity fills the stats rows, achievements fill a snapshot list
 * drawn by a lazy column, and any failure forces the offline state. Remembered local state holds
 * the mode, latest activity, list, dialog flag and a share-result flag.
 */
package com.app.features.view.composables.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.toColorInt
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.R
import com.app.core.extension.clickableNoRipple
import com.app.core.extension.collectFlow
import com.app.core.extension.findActivity
import com.app.core.extension.formatToInformationTimeString
import com.app.core.extension.observeLiveDataAsState
import com.app.features.model.AchievementGroupItem
import com.app.features.useCase.UserAchievementActivity
import com.app.features.util.AnalyticsManager
import com.app.features.util.AppPreferences
import com.app.features.util.NavDrawerManager
import com.app.features.util.goToStartActivity
import com.app.features.view.composables.components.LoadingLayout
import com.app.features.view.composables.destinations.ReminderDestination
import com.app.features.view.composables.dialogs.AchievementInfoCustomDialog
import com.app.features.viewModel.AchievementGroupViewModel
import com.app.ui.theme.velvet
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import unnamed.LocalDim

/**
 * Takes the pager state only to gate the first-time dialog on one page, and the navigator for the
 * reminder cell and the list rows. The view is picked from screenState on every recomposition, so
 * changing that value is the only way to swap layouts.
 */
@Suppress("ktlint:standard:function-naming")
@Composable
fun AchievementGroupScreen(
    pagerState: PagerState,
    navigator: DestinationsNavigator,
) {
    // The ViewModel is scoped to the hosting activity, not to this composable, so it outlives this
    // screen leaving composition as the pager moves, and it is shared with any other caller using
    // the same owner. The cast requires that activity to be a ViewModelStoreOwner; otherwise it
    // throws while composing.
    val model: AchievementGroupViewModel =
        viewModel(viewModelStoreOwner = LocalContext.current.findActivity() as ViewModelStoreOwner)

    // Starts as INITIAL, which the when below sends to its empty else branch, so nothing is drawn
    // until the login check in the later effect sets a real mode. Because it is remembered rather
    // than saved, it goes back to INITIAL whenever the screen re-enters composition.
    val screenState = remember {
        mutableStateOf(AchievementGroupScreenState.INITIAL)
    }

    // Null means no activity has arrived yet; the LOGGED_IN branch shows the loader until a first
    // non-null value is stored here.
    val userActivityState = remember {
        mutableStateOf<UserAchievementActivity?>(null)
    }

    // A snapshot list, so clearing and refilling it recomposes the lazy column rows without
    // replacing the list object they are given.
    val achievementsListState = remember {
        SnapshotStateList<AchievementGroupItem>()
    }

    val context = LocalContext.current

    // Raised the first time achievements arrive and lowered through the dialog callback; the list
    // header also receives this same state object.
    val showAchievementsDialog = remember {
        mutableStateOf(false)
    }

    // Starts true and is set back to true by the launcher result below; the header receives this
    // state object together with the launcher.
    val isShareActivityDone = remember {
        mutableStateOf<Boolean>(true)
    }

    // Keyed on Unit, so the page view is logged once per entry into composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        AnalyticsManager.trackOpenPage("Achievement Group Page")
    }

    // Registers the launcher once per composition and hands it to the header. Whatever result code
    // or data comes back, the callback only sets isShareActivityDone to true.
    val activityLauncher =
        rememberLauncherForActivityResult(
            contract = ActivityResultContracts.StartActivityForResult(),
            onResult = { result ->
                isShareActivityDone.value = true
            },
        )

    // Sends the inverse of the stored ignoreAchievements preference, read once at entry: a stored
    // true sends false. A later change to the preference is not seen until the screen re-enters
    // composition.
    LaunchedEffect(Unit) {
        model.setMessagesEnabled(!AppPreferences.ignoreAchievements)
    }

    // Any failure value switches the screen to NO_INTERNET and its payload is ignored. This
    // overrides LOGGED_IN even after data has loaded, and nothing shown here switches it back. The
    // observer goes when the screen leaves composition, so paging back adds no second one.
    model.failure.observeLiveDataAsState { _ ->
        screenState.value = AchievementGroupScreenState.NO_INTERNET
    }

    // Null emissions are dropped, so the stored value only moves from one non-null activity to the
    // next and never returns the screen to the loader once set.
    model.userActivity.collectFlow { activity ->
        if (activity != null) {
            userActivityState.value = activity
        }
    }

    // Clearing before adding replaces the whole list with each emission; without the clear,
    // repeated emissions would stack duplicate rows. An empty emission leaves only the header and
    // footer items.
    model.achievements.collectFlow { achievements ->
        achievementsListState.clear()
        achievementsListState.addAll(achievements)

        // The stored flag is checked and turned off on the first emission, even an empty one, so
        // the dialog is raised at most once while the stored flag stays false.
        if (AppPreferences.isFirstTimeLoadedAchievements) {
            showAchievementsDialog.value = true
            AppPreferences.isFirstTimeLoadedAchievements = false
        }
    }

    // getting user profile data
    LaunchedEffect(Unit) {

        // The login flag is read only here, once per entry into composition. The mode is set to
        // LOGGED_IN before the request so the loader appears at once; a later failure can still
        // switch it to NO_INTERNET.
        if (AppPreferences.isUserLogged) {
            screenState.value = AchievementGroupScreenState.LOGGED_IN
            // The request gets the server-side app name string; its results come back only through
            // the userActivity, achievements and failure streams observed above.
            model.getUserProfile(
                context.getString(R.string.app_name_server),
            )
        } else {
            // No profile request is made for a logged-out user, and this mode stays until the
            // screen re-enters composition.
            screenState.value = AchievementGroupScreenState.NOT_LOGGED_IN
        }
    }

    // Both conditions are needed: the flag may be raised while another pager page is current, and
    // the dialog then waits until page index 2 is shown. Example: flag true on page 0 shows
    // nothing; swiping to page 2 shows the dialog.
    if (showAchievementsDialog.value && pagerState.currentPage == 2) {
        // The dialog reports the new visibility through its callback, which is written straight
        // into the flag, so a false from it removes the dialog on the next recomposition.
        AchievementInfoCustomDialog {
            showAchievementsDialog.value = it
        }
    }

    // INITIAL has no branch of its own and falls to else, which draws nothing.
    when (screenState.value) {
        AchievementGroupScreenState.NOT_LOGGED_IN -> {
            // Logged-out layout: a title row, a weighted middle column taking all remaining
            // height, then the login button and a bottom spacer. The weight is what pushes the
            // title row to the top and the button to the bottom despite the centered arrangement.
            Column(
                modifier =
                    Modifier
                        .fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Same logo drawable as the large one below, shown at header size beside the
                    // title.
                    Image(
                        painter = painterResource(R.drawable.logo_achievements),
                        contentDescription = stringResource(id = R.string.icon_achievement_info),
                        modifier =
                            Modifier
                                .size(LocalDim.current.dimens_20),
                    )

                    Spacer(modifier = Modifier.width(5.dp))

                    Text(
                        text = stringResource(id = R.string.growth_development),
                        modifier =
                            Modifier,
                        color = Color.White,
                        fontSize = LocalDim.current.font_size_16,
                        letterSpacing = (-0.01).sp,
                        lineHeight = 18.sp,
                    )
                }

                // weight(1f) claims the height left after the title row, button and spacer are
                // measured, and centers the logo and message inside it.
                Column(
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .weight(1f),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Image(
                        painter = painterResource(R.drawable.logo_achievements),
                        contentDescription = stringResource(id = R.string.logo_achievements),
                        modifier =
                            Modifier
                                .size(134.dp),
                    )

                    Spacer(modifier = Modifier.height(height = 44.dp))

                    Text(
                        text = context.getString(R.string.achievement_login),
                        modifier =
                            Modifier,
                        color = Color.White,
                        fontSize = 18.sp,
                        textAlign = TextAlign.Center,
                        letterSpacing = (-0.01).sp,
                        lineHeight = 23.sp,
                    )
                }

                // Hands off to the start activity through goToStartActivity; nothing in this
                // composable changes mode on return, since the login flag is only read in the
                // entry effect.
                Button(
                    onClick = {
                        goToStartActivity(context)
                    },
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .height(LocalDim.current.dimens_56)
                            .padding(horizontal = LocalDim.current.dimens_16),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = velvet,
                    ),
                    shape = RoundedCornerShape(size = LocalDim.current.dimens_16),
                ) {
                    Text(
                        text = context.getString(R.string.log_in),
                        color = Color.White,
                        fontSize = LocalDim.current.font_size_20,
                    )
                }

                // Bottom gap below the button inside the full-height column.
                Spacer(modifier = Modifier.height(height = 27.dp))
            }

        }

        AchievementGroupScreenState.LOGGED_IN -> {
            // The first non-null activity ends the loader; until then neither the stats rows nor
            // the list are composed, so the achievement list waits on activity, not on
            // achievements.
            if (userActivityState.value == null) {
                LoadingLayout(false, Color.White)
            }
            else {
                // Top-aligned stack: two pill-shaped stats rows followed by the lazy list filling
                // the rest.
                Column(
                    modifier =
                        Modifier
                            .fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {

                    // The fixed 40dp height equals the 40dp arc diameter below, so the arc
                    // bounding box is square and its halves are true semicircles. The row has no
                    // width modifier; its three weighted cells share the width it is given.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                        modifier = Modifier
                            .height(40.dp)
                            .drawBehind {
                                // drawBehind paints before the children, so the cell rows inside
                                // paint over this background. Example at density 2 with a 300px
                                // wide, 80px high row: the diameter is 80px, the right arc box
                                // spans x 220 to 300, and its drawn half covers x 220 to 260.
                                val rowWidth = size.width
                                val rowHeight = size.height
                                val circleRadius = 20.dp.toPx()
                                val circleOffset = 0f
                                // With angles measured clockwise from the 3 o'clock direction, a
                                // 90° start and 180° sweep draw the left half of each box, and
                                // useCenter fills it as a half-disc. circleOffset is 0, so the
                                // boxes sit at x = rowWidth - diameter and x = 0; the translucent
                                // white half-disc is drawn last so it lies over the dark
                                // rectangle.
                                val diameter = 2 * circleRadius

                                // Draw background rectangle
                                drawRect(
                                    color = Color("#1a1a1a".toColorInt()),
                                    size = size
                                )

                                // Draw the semicircle at the right edge in the background color
                                drawArc(
                                    color = Color("#1a1a1a".toColorInt()),
                                    startAngle = 90f,
                                    sweepAngle = 180f,
                                    useCenter = true,
                                    topLeft = Offset(rowWidth - circleOffset - diameter, 0f),
                                    size = Size(diameter, rowHeight)
                                )

                                // Draw the left semicircle
                                drawArc(
                                    color = Color.White.copy(alpha = .3f),
                                    startAngle = 90f,
                                    sweepAngle = 180f,
                                    useCenter = true,
                                    topLeft = Offset(-circleOffset, 0f),
                                    size = Size(diameter, rowHeight)
                                )
                            }

                    ) {
                        // Each cell repeats the background drawing in its own bounds, so its dark
                        // rectangle covers the parent's drawing beneath it and its own translucent
                        // half-disc marks its left edge. weight(1f) on all three cells gives each
                        // a third of the row.
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center,
                            modifier = Modifier
                                .fillMaxSize()
                                .weight(1f)
                                .drawBehind {
                                    // Here size is this cell's size, not the outer row's. For a
                                    // 100px wide, 80px high cell at density 2, the translucent
                                    // half-disc spans x 0 to 40px and the dark one x 20 to 60px.
                                    val rowWidth = size.width
                                    val rowHeight = size.height
                                    val circleRadius = 20.dp.toPx()
                                    val circleOffset = 0f
                                    val diameter = 2 * circleRadius

                                    // Draw background rectangle
                                    drawRect(
                                        color = Color("#1a1a1a".toColorInt()),
                                        size = size
                                    )

                                    // Draw the semicircle at the right edge in the background color
                                    drawArc(
                                        color = Color("#1a1a1a".toColorInt()),
                                        startAngle = 90f,
                                        sweepAngle = 180f,
                                        useCenter = true,
                                        topLeft = Offset(rowWidth - circleOffset - diameter, 0f),
                                        size = Size(diameter, rowHeight)
                                    )

                                    // Draw the left semicircle
                                    drawArc(
                                        color = Color.White.copy(alpha = .3f),
                                        startAngle = 90f,
                                        sweepAngle = 180f,
                                        useCenter = true,
                                        topLeft = Offset(-circleOffset, 0f),
                                        size = Size(diameter, rowHeight)
                                    )
                                },
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.ic_sessions),
                                contentDescription = stringResource(id = R.string.icon_sessions),
                                modifier =
                                    Modifier
                                        .size(LocalDim.current.dimens_18),
                            )

                            Spacer(modifier = Modifier.width(5.dp))

                            // Inside this branch the activity is non-null, so the safe call reads
                            // the stored count: 12 sessions gives "12 Sessions". The suffix is a
                            // literal, not a string resource.
                            Text(
                                text = userActivityState.value?.sessions.toString() + " Sessions",
                                modifier = Modifier,
                                color = Color.White,
                                fontSize = LocalDim.current.font_size_12,
                                letterSpacing = 0.sp,
                                lineHeight = 23.sp,
                            )
                        }

                        // Second cell with the same per-cell background; its modifier is listed
                        // before the alignment arguments, which does not change the layout.
                        Row(
                            modifier = Modifier
                                .fillMaxSize()
                                .weight(1f)
                                .drawBehind {
                                    // Same per-cell drawing as the first cell; a change to the
                                    // pill shape has to be repeated in each of these blocks.
                                    val rowWidth = size.width
                                    val rowHeight = size.height
                                    val circleRadius = 20.dp.toPx()
                                    val circleOffset = 0f
                                    val diameter = 2 * circleRadius

                                    // Draw background rectangle
                                    drawRect(
                                        color = Color("#1a1a1a".toColorInt()),
                                        size = size
                                    )

                                    // Draw the semicircle at the right edge in the background color
                                    drawArc(
                                        color = Color("#1a1a1a".toColorInt()),
                                        startAngle = 90f,
                                        sweepAngle = 180f,
                                        useCenter = true,
                                        topLeft = Offset(rowWidth - circleOffset - diameter, 0f),
                                        size = Size(diameter, rowHeight)
                                    )

                                    // Draw the left semicircle
                                    drawArc(
                                        color = Color.White.copy(alpha = .3f),
                                        startAngle = 90f,
                                        sweepAngle = 180f,
                                        useCenter = true,
                                        topLeft = Offset(-circleOffset, 0f),
                                        size = Size(diameter, rowHeight)
                                    )
                                },
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center,
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.ic_calendar),
                                contentDescription = "ICON_CALENDAR",
                                modifier =
                                    Modifier
                                        .size(LocalDim.current.dimens_18),
                            )

                            Spacer(modifier = Modifier.width(5.dp))

                            // dayStreak 5 gives "5 Day streak"; this suffix does not change with
                            // the count, unlike the streak-freeze text below.
                            Text(
                                text = userActivityState.value?.dayStreak.toString() + " Day streak",
                                modifier = Modifier,
                                color = Color.White,
                                fontSize = LocalDim.current.font_size_12,
                                letterSpacing = 0.sp,
                                lineHeight = 23.sp,
                            )
                        }

                        // The third cell has no drawBehind of its own, so it shows the outer row's
                        // background where it sits, including the dark half-disc near the row's
                        // right end.
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center,
                            modifier =
                                Modifier
                                    .fillMaxSize()
                                    .weight(1f),
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.ic_time),
                                contentDescription = "ICON_TIME",
                                modifier =
                                    Modifier
                                        .size(LocalDim.current.dimens_18),
                            )

                            Spacer(modifier = Modifier.width(5.dp))

                            // A null seconds value falls back to "00:00"; otherwise the text comes
                            // from formatToInformationTimeString.
                            Text(
                                text = userActivityState.value?.seconds?.formatToInformationTimeString() ?: "00:00",
                                modifier = Modifier,
                                color = Color.White,
                                fontSize = LocalDim.current.font_size_12,
                                letterSpacing = 0.sp,
                                lineHeight = 23.sp,
                            )
                        }
                    }

                    // The second stats row uses the same pill drawing, with its height from
                    // LocalDim instead of a fixed 40dp, while the arc diameter stays twice the
                    // 20dp radius.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                        modifier =
                            Modifier
                                .height(LocalDim.current.dimens_40)
                                .drawBehind {
                                    // The arc box height follows rowHeight while its width stays
                                    // the 40dp diameter, so if dimens_40 is not 40dp the ends
                                    // become half-ellipses.
                                    val rowWidth = size.width
                                    val rowHeight = size.height
                                    val circleRadius = 20.dp.toPx()
                                    val circleOffset = 0f
                                    val diameter = 2 * circleRadius

                                    // Draw background rectangle
                                    drawRect(
                                        color = Color("#1a1a1a".toColorInt()),
                                        size = size
                                    )

                                    // Draw the semicircle at the right edge in the background color
                                    drawArc(
                                        color = Color("#1a1a1a".toColorInt()),
                                        startAngle = 90f,
                                        sweepAngle = 180f,
                                        useCenter = true,
                                        topLeft = Offset(rowWidth - circleOffset - diameter, 0f),
                                        size = Size(diameter, rowHeight)
                                    )

                                    // Draw the left semicircle
                                    drawArc(
                                        color = Color.White.copy(alpha = .3f),
                                        startAngle = 90f,
                                        sweepAngle = 180f,
                                        useCenter = true,
                                        topLeft = Offset(-circleOffset, 0f),
                                        size = Size(diameter, rowHeight)
                                    )
                                },
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center,
                            modifier =
                                Modifier
                                    .fillMaxSize()
                                    .weight(1f)
                                    .drawBehind {
                                        // Per-cell copy of the same drawing, sized to the
                                        // streak-freeze cell.
                                        val rowWidth = size.width
                                        val rowHeight = size.height
                                        val circleRadius = 20.dp.toPx()
                                        val circleOffset = 0f
                                        val diameter = 2 * circleRadius

                                        // Draw background rectangle
                                        drawRect(
                                            color = Color("#1a1a1a".toColorInt()),
                                            size = size
                                        )

                                        // Draw the semicircle at the right edge in the background color
                                        drawArc(
                                            color = Color("#1a1a1a".toColorInt()),
                                            startAngle = 90f,
                                            sweepAngle = 180f,
                                            useCenter = true,
                                            topLeft = Offset(rowWidth - circleOffset - diameter, 0f),
                                            size = Size(diameter, rowHeight)
                                        )

                                        // Draw the left semicircle
                                        drawArc(
                                            color = Color.White.copy(alpha = .3f),
                                            startAngle = 90f,
                                            sweepAngle = 180f,
                                            useCenter = true,
                                            topLeft = Offset(-circleOffset, 0f),
                                            size = Size(diameter, rowHeight)
                                        )
                                    },
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.ic_alert_star_white),
                                contentDescription = stringResource(id = R.string.icon_alert_star),
                                modifier =
                                    Modifier
                                        .size(LocalDim.current.dimens_18),
                            )

                            Spacer(modifier = Modifier.width(5.dp))

                            // Only an exact count of 1 is singular: 1 gives "x1 Streak Freeze",
                            // while 0 or 3 give "x0 Streak Freezes" and "x3 Streak Freezes".
                            Text(
                                text =
                                    if (userActivityState.value?.numStreakFreeze == 1) {
                                        "x" + userActivityState.value?.numStreakFreeze + " Streak Freeze"
                                    } else {
                                        "x" + userActivityState.value?.numStreakFreeze + " Streak Freezes"
                                    },
                                modifier = Modifier,
                                color = Color.White,
                                fontSize = LocalDim.current.font_size_12,
                                letterSpacing = 0.sp,
                                lineHeight = 23.sp,
                            )
                        }

                        // The whole cell is the tap target for the reminder screen, with no
                        // ripple; it has no background drawing of its own, so it shows the outer
                        // row's.
                        Row(
                            modifier = Modifier
                                .fillMaxSize()
                                .weight(1f)
                                .clickableNoRipple {
                                    // Navigates with the reminder destination and a true flag
                                    // passed to the navigator; this screen's own state is left as
                                    // it is.
                                    navigator.navigate(ReminderDestination, true)
                                },
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center,
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.ic_bell_white),
                                contentDescription = stringResource(id = R.string.icon_bell_reminder),
                                modifier =
                                    Modifier
                                        .size(LocalDim.current.dimens_18),
                            )

                            Spacer(modifier = Modifier.width(5.dp))

                            Text(
                                text = stringResource(id = R.string.set_reminder),
                                modifier = Modifier,
                                color = Color.White,
                                fontSize = LocalDim.current.font_size_12,
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            // Decorative arrow with no content description, so accessibility
                            // services skip it.
                            Image(
                                painter = painterResource(R.drawable.ic_arrow_left_white),
                                contentDescription = null,
                                modifier = Modifier.size(LocalDim.current.dimens_13),
                            )
                        }
                    }

                    // One header item, one row per achievement, then one footer item, all
                    // scrolling together below the stats rows.
                    LazyColumn(
                        modifier =
                            Modifier
                                .fillMaxSize()
                                .padding(horizontal = LocalDim.current.dimens_16),
                    ) {
                        item {
                            // The header receives the writable dialog and share states together
                            // with the launcher whose callback resets the share flag.
                            achievementHeader(
                                model = model,
                                context = context,
                                isShareActivityDone = isShareActivityDone,
                                activityLauncher = activityLauncher,
                                showAchievementsDialog = showAchievementsDialog,
                            )
                        }
                        // Rows get the whole list and their index rather than the item, so each
                        // row reads its entry from the snapshot list as composed in this pass.
                        itemsIndexed(achievementsListState) { index, _ ->
                            achievementItem(
                                achievementsListState = achievementsListState,
                                index = index,
                                navigator = navigator
                            )
                        }
                        item {
                            // The footer gets only the ViewModel and context.
                            achievementFooter(model, context)
                        }
                    }
                }
            }
        }

        AchievementGroupScreenState.NO_INTERNET -> {
            // The offline layout reuses the logo size and spacing of the logged-out middle column,
            // with no title row or button.
            Column(
                modifier =
                    Modifier
                        .fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(
                    painter = painterResource(R.drawable.logo_achievements),
                    contentDescription = stringResource(id = R.string.logo_achievements),
                    modifier =
                        Modifier
                            .size(134.dp),
                )

                Spacer(modifier = Modifier.height(height = 44.dp))

                Text(
                    text = stringResource(id = R.string.achievement_no_internet),
                    modifier =
                        Modifier,
                    color = Color.White,
                    fontSize = 18.sp,
                    textAlign = TextAlign.Center,
                    letterSpacing = (-0.01).sp,
                    lineHeight = 23.sp,
                )
            }
        }

        else -> Unit
    }

    // Swallows taps on the screen while the navigation drawer is open
    if (NavDrawerManager.isOpen()) {
        // fillMaxSize with an empty click handler takes the taps over the area it covers; it is
        // emitted after the mode content, so it lies over that content when the parent stacks its
        // children.
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .clickableNoRipple {
                    },
        )
    }
}
