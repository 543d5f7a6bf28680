/*
 * Builds the reminder settings screen, where the user picks Off, Daily or Weekly and, when a
 * reminder is on, a day and time on looping wheel pickers, then saves the choice through
 * ReminderManager. Three remembered click actions update the shared mode state, which is made up
 * of the button colours, the isOn and isWeekly flags and the tag. The same actions run once from
 * LaunchedEffect to restore the mode saved in AppPreferences. DayWheel and TimeWheel write the
 * centred values into MutableState holders owned by Reminder, and the Save button reads those
 * holders together with the tag. On API 33 and above, saving needs notifications to be enabled;
 * otherwise a dialog points the user to the app's notification settings.
 */
package com.app.features.view.composables.screens

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.requiredWidthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.app.R
import com.app.core.extension.clickableNoRipple
import com.app.core.extension.makeToast
import com.app.core.extension.onBackPressed
import com.app.core.extension.topPadding
import com.app.features.util.AnalyticsManager
import com.app.features.util.AppPreferences
import com.app.features.util.NavDrawerManager
import com.app.features.util.ReminderManager
import com.app.features.util.TopBarManager
import com.app.features.util.getScreenWidthDp
import com.app.features.view.composables.components.BackgroundImage
import com.app.features.view.composables.components.VerticalWheelPicker
import com.app.features.view.composables.navigation.MainNavGraph
import com.app.ui.theme.primaryBright
import com.app.ui.theme.white40
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.launch
import unnamed.Dimensions
import unnamed.LocalDim

/**
 * Half of the virtual item count used by every wheel. Starting near this index leaves about half a
 * billion rows of scrolling room in each direction, which makes the wheels appear endless.
 */
const val halfLoopingRealCount = 500000000
/**
 * 1,000,000,000 still fits in an Int, whose maximum is 2,147,483,647. The wheels map each of these
 * virtual indices back to a real value with index % size.
 */
const val loopingRealCount = halfLoopingRealCount * 2

@MainNavGraph
@Composable
fun Reminder(navigator: DestinationsNavigator) {
    val context = LocalContext.current
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher

    // Container colours for the Off, Daily and Weekly buttons, in that order. The selected button
    // is White and the others are primaryBright. All three start as primaryBright, so no button
    // looks selected until LaunchedEffect restores the saved mode.
    val selectedButton = remember { mutableStateOf(Triple(primaryBright, primaryBright, primaryBright)) }
    val isWeekly = remember { mutableStateOf(false) }
    val isOn = remember { mutableStateOf(false) }
    // The Save button branches on this value. The click actions set it to "off", "daily" or
    // "weekly", which are the same strings that getReminderState is matched against.
    val tag = remember { mutableStateOf("off") }
    val showDialog = remember { mutableStateOf(false) }
    // Fallback values until a wheel composes its centred item and overwrites them. Hour and minute
    // are stored without padding, for example "7" rather than "07", and both forms parse with
    // toInt.
    val selectedDay = remember { mutableStateOf("Sunday") }
    val selectedHour = remember { mutableStateOf("00") }
    val selectedMin = remember { mutableStateOf("00") }
    // The position of selectedDay in this list is the day number passed to setReminder. DayWheel
    // reads the same array, so the names it writes back match these entries.
    val days = stringArrayResource(R.array.days_of_the_week).toList()
    // Each action is remembered so the same lambda serves both its button and the restore in
    // LaunchedEffect. Setting isOn to false hides the time picker.
    val offOnClickAction = remember {
        {
            selectedButton.value = Triple(Color.White, primaryBright, primaryBright)
            isOn.value = false
            tag.value = "off"
        }
    }
    val dailyOnClickAction = remember {
        {
            selectedButton.value = Triple(primaryBright, Color.White, primaryBright)
            isOn.value = true
            isWeekly.value = false
            tag.value = "daily"
        }
    }
    val weeklyOnClickAction = remember {
        {
            selectedButton.value = Triple(primaryBright, primaryBright, Color.White)
            isOn.value = true
            isWeekly.value = true
            tag.value = "weekly"
        }
    }

    // Keyed on Unit, so it runs once each time the screen enters composition. A saved state other
    // than the three strings leaves the defaults: no button highlighted, picker hidden, tag "off".
    LaunchedEffect(Unit) {
        when (AppPreferences.getReminderState()) {
            "daily" -> {
                dailyOnClickAction.invoke()
            }
            "weekly" -> {
                weeklyOnClickAction.invoke()
            }
            "off" -> {
                offOnClickAction.invoke()
            }
        }
        AnalyticsManager.trackOpenPage("Reminder")
    }

    // The toolbar back icon passes the activity's back dispatcher to the navigator's
    // onBackPressed, unlike BackHandler below, which handles the drawer first.
    TopBarManager.SetupTopBar(
        title = context.getString(R.string.reminder),
        navigationIconResId = R.drawable.ic_back,
        onNavigationIconClick = {
            navigator.onBackPressed(backDispatcher)
        }
    )

    // System back closes the navigation drawer first when it is open, and only pops this screen
    // when the drawer is already closed.
    BackHandler {
        if (NavDrawerManager.isOpen()) {
            NavDrawerManager.toggleDrawer()
        } else {
            navigator.popBackStack()
        }
    }

    // requestNotificationPermission sets showDialog. The OK button opens the settings screen but
    // does not clear the flag, so the dialog stays up until it is dismissed or cancelled.
    if (showDialog.value) {
        AlertDialog(
            onDismissRequest = { showDialog.value = false },
            confirmButton = {
                Button(
                    onClick = {
                        // Opens the app's notification settings
                        context.startActivity(
                            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                        )
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent, contentColor = primaryBright)
                ) {
                    Text(stringResource(android.R.string.ok))
                }
            },
            dismissButton = {
                Button(
                    onClick = { showDialog.value = false },
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent, contentColor = primaryBright)
                ) {
                    Text(stringResource(android.R.string.cancel))
                }
            },
            title = { Text(stringResource(R.string.reminder)) },
            text = { Text(stringResource(R.string.you_need_to_enable_notifications_to_use_this_feature)) }
        )
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(primaryBright)
            .topPadding()
    ) {
        BackgroundImage()

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = LocalDim.current.dimens_16,
                        end = LocalDim.current.dimens_16,
                        top = LocalDim.current.dimens_16,
                        bottom = LocalDim.current.dimens_16
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Segmented control: three buttons of equal weight sit on a white rounded strip
                // with hairline padding, so white shows as thin separators. Only the outer corners
                // of the first and last buttons are rounded.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(LocalDim.current.dimens_40)
                        .clip(RoundedCornerShape(LocalDim.current.dimens_5))
                        .background(Color.White)
                        .padding(Dimensions.HAIRLINE, Dimensions.HAIRLINE),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Button(
                        onClick = { offOnClickAction.invoke() },
                        modifier = Modifier
                            .fillMaxSize()
                            .weight(1f),
                        shape = RoundedCornerShape(
                            topStart = LocalDim.current.dimens_5,
                            topEnd = Dimensions.NONE,
                            bottomEnd = Dimensions.NONE,
                            bottomStart = LocalDim.current.dimens_5
                        ),
                        colors = ButtonDefaults.buttonColors(containerColor = selectedButton.value.first),
                        border = BorderStroke(1.dp, Color.White)
                    ) {
                        // The text colour is the inverse of the container: a primaryBright
                        // container gets White text, and a White (selected) container gets
                        // primaryBright text. The Daily and Weekly buttons follow the same rule.
                        Text(
                            stringResource(R.string.off),
                            color = if (selectedButton.value.first == primaryBright) Color.White else primaryBright
                        )
                    }
                    Button(
                        onClick = { dailyOnClickAction.invoke() },
                        modifier = Modifier
                            .fillMaxSize()
                            .weight(1f),
                        shape = RoundedCornerShape(Dimensions.NONE),
                        colors = ButtonDefaults.buttonColors(containerColor = selectedButton.value.second),
                        border = BorderStroke(1.dp, Color.White)
                    ) {
                        Text(
                            stringResource(R.string.daily),
                            color = if (selectedButton.value.second == primaryBright) Color.White else primaryBright
                        )
                    }
                    Button(
                        onClick = { weeklyOnClickAction.invoke() },
                        modifier = Modifier
                            .fillMaxSize()
                            .weight(1f),
                        shape = RoundedCornerShape(
                            topStart = Dimensions.NONE,
                            topEnd = LocalDim.current.dimens_5,
                            bottomEnd = LocalDim.current.dimens_5,
                            bottomStart = Dimensions.NONE
                        ),
                        colors = ButtonDefaults.buttonColors(containerColor = selectedButton.value.third),
                        border = BorderStroke(1.dp, Color.White)
                    ) {
                        Text(
                            stringResource(R.string.weekly),
                            color = if (selectedButton.value.third == primaryBright) Color.White else primaryBright
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(48.dp))
            // The pickers appear only while Daily or Weekly is active. isWeekly decides whether
            // the day wheel is shown beside the time wheel.
            AnimatedVisibility(
                visible = isOn.value,
                modifier = Modifier.padding(horizontal = 22.dp),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                TimePicker(isWeekly.value, selectedDay, selectedHour, selectedMin)
            }
            // This weighted spacer takes the remaining height, which pushes the hint text and the
            // Save button to the bottom of the column.
            Spacer(modifier = Modifier.fillMaxHeight().weight(1f))
            Text(
                stringResource(R.string.turn_on_this_option_to_get_reminder_notifications),
                modifier = Modifier.padding(horizontal = 22.dp),
                color = white40,
                fontSize = LocalDim.current.font_size_24,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(36.dp))
            // Saving branches on the tag. Weekly passes false and Daily passes true as the last
            // argument to setReminder, and both pass the day index, hour and minute. A toast
            // appears only when setReminder returns true. On API 33 and above with notifications
            // disabled, nothing is saved and the settings dialog is shown instead.
            Button(
                onClick = {
                    if (tag.value == "weekly") {
                        // From API 33, the reminder is saved only while notifications are enabled
                        // for the app. Otherwise the dialog pointing to the notification settings shows.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // In this path checkPermission reports whether the app's notifications
                            // are enabled.
                            if (checkPermission(context)) {
                                val isSet = ReminderManager.setReminder(
                                    days.indexOf(selectedDay.value),
                                    selectedHour.value.toInt(),
                                    selectedMin.value.toInt(),
                                    false
                                )
                                if (isSet) {
                                    Toast.makeText(context, context.getString(R.string.reminder_set_weekly), Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                // This is reached only after checkPermission returned false, so
                                // the call stores false in AppPreferences and opens the dialog.
                                requestNotificationPermission(context, showDialog)
                            }
                        } else {
                            // Below API 33 the reminder is saved without any notification check.
                            val isSet = ReminderManager.setReminder(
                                days.indexOf(selectedDay.value),
                                selectedHour.value.toInt(),
                                selectedMin.value.toInt(),
                                false
                            )
                            if (isSet) {
                                Toast.makeText(context, context.getString(R.string.reminder_set_weekly), Toast.LENGTH_SHORT).show()
                            }
                        }
                    } else if (tag.value == "off") {
                        // Turning the reminder off cancels it with no version or notification
                        // check, and the confirmation toast always shows.
                        ReminderManager.cancelReminder()
                        Toast.makeText(context, context.getString(R.string.reminder_turned_off), Toast.LENGTH_SHORT).show()
                    } else if (tag.value == "daily") {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            if (checkPermission(context)) {
                                val isSet = ReminderManager.setReminder(
                                    days.indexOf(selectedDay.value),
                                    selectedHour.value.toInt(),
                                    selectedMin.value.toInt(),
                                    true
                                )
                                if (isSet) {
                                    Toast.makeText(context, context.getString(R.string.reminder_set_daily), Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                requestNotificationPermission(context, showDialog)
                            }
                        } else {
                            val isSet = ReminderManager.setReminder(
                                days.indexOf(selectedDay.value),
                                selectedHour.value.toInt(),
                                selectedMin.value.toInt(),
                                true
                            )
                            if (isSet) {
                                Toast.makeText(context, context.getString(R.string.reminder_set_daily), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(Dimensions.NONE),
                colors = ButtonDefaults.buttonColors(containerColor = primaryBright)
            ) {
                Text(stringResource(R.string.save))
            }
            // While the drawer is open, this box with an empty click handler absorbs taps on the
            // area it covers.
            if (NavDrawerManager.isOpen()) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clickableNoRipple { }
                )
            }
        }
    }
}

/**
 * Places the day wheel, shown only for weekly reminders, to the left of the hour and minute
 * wheels, and passes the caller's state holders down so the wheels can write the chosen values.
 */
@Composable
fun TimePicker(
    isWeekly: Boolean,
    selectedDay: MutableState<String>,
    selectedHour: MutableState<String>,
    selectedMin: MutableState<String>
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Caps the day wheel at 40% of the screen width; on a 360dp screen the limit is 144dp.
        // Over 250 ms it grows from the start edge while fading in, and shrinks back toward the
        // start edge while fading out.
        AnimatedVisibility(
            modifier = Modifier.requiredWidthIn(max = (getScreenWidthDp() * 0.4f).dp),
            visible = isWeekly,
            enter = expandHorizontally(tween(250), Alignment.Start) + fadeIn(tween(250)),
            exit = shrinkHorizontally(tween(250), Alignment.Start) + fadeOut(tween(250))
        ) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                DayWheel(
                    selectedDay = selectedDay
                )
                Spacer(
                    modifier = Modifier.width(LocalDim.current.dimens_50)
                )
            }
        }
        TimeWheel(
            selectedHour = selectedHour,
            selectedMin = selectedMin
        )
    }
}

/**
 * Shows a looping day-of-week wheel. It starts at the saved reminder day and writes the name of
 * the centred day into selectedDay.
 */
@Composable
fun DayWheel(
    selectedDay: MutableState<String>,
    modifier: Modifier = Modifier
) {
    // This is read on every composition, but only the first value matters, because
    // rememberLazyListState and remember keep their first initial index.
    val todayIndex = AppPreferences.getReminderDay()
    val daysScope = rememberCoroutineScope()
    // Virtual start index whose value within a cycle of 7 equals the saved day. The worked numbers
    // are at getLoopingStartIndex.
    val looped_daysStartIndex = getLoopingStartIndex(todayIndex, 7)
    val daysState = rememberLazyListState(initialFirstVisibleItemIndex = looped_daysStartIndex)

    // Tracks the wheel's current index, as reported through onIndexChange. It starts equal to the
    // list's initial first visible index.
    val daysCurrentIndex = remember { mutableIntStateOf(looped_daysStartIndex) }
    val days = stringArrayResource(R.array.days_of_the_week).toList()
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Row(
            modifier = Modifier.align(Alignment.Center),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            VerticalWheelPicker(
                modifier = Modifier.defaultMinSize(minWidth = LocalDim.current.dimens_150),
                count = loopingRealCount,
                state = daysState,
                itemSize = LocalDim.current.dimens_50,
                visibleItemsCount = 3,
                onIndexChange = { newIndex ->
                    daysCurrentIndex.intValue = newIndex
                },
            ) { index ->
                if (index == daysCurrentIndex.intValue) {
                    // selectedDay is updated only when the item at the current index composes. The
                    // virtual index is mapped to a name with index % 7; for example, 500,000,000 %
                    // 7 = 3 gives days[3].
                    selectedDay.value = days[index % days.size]
                }
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clickableNoRipple {
                            // animateScrollToItem scrolls the tapped item's virtual index to the
                            // first visible position of the list.
                            daysScope.launch { daysState.animateScrollToItem(index) }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = days[index % days.size],
                        modifier = Modifier.align(Alignment.Center),
                        color = if (index == daysCurrentIndex.intValue) Color.White else white40,
                        fontSize = LocalDim.current.font_size_24,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
        // An overlay one item tall, matching itemSize, centred over the three visible rows. Its
        // top and bottom dividers frame the middle row.
        Box(
            modifier = Modifier
                .matchParentSize()
                .requiredHeight(LocalDim.current.dimens_50)
                .align(Alignment.Center)
        ) {
            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(0.7.dp)
                    .align(alignment = Alignment.TopCenter),
                color = white40
            )
            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(0.7.dp)
                    .align(alignment = Alignment.BottomCenter),
                color = white40
            )
        }
    }
}

@Composable
fun TimeWheel(
    selectedHour: MutableState<String>,
    selectedMin: MutableState<String>,
    modifier: Modifier = Modifier
) {
    // The saved hour and minute decide where the wheels start. As in DayWheel, only the first
    // composition's values take effect.
    val todayIndexHour = AppPreferences.getReminderHour()
    val todayIndexMin = AppPreferences.getReminderMinute()
    val timeScope = rememberCoroutineScope()
    // Hour example: a saved hour of 7 gives (500,000,000 / 24) * 24 + 7 = 499,999,992 + 7 =
    // 499,999,999, and 499,999,999 % 24 = 7.
    val looped_hoursStartIndex = getLoopingStartIndex(todayIndexHour, 24)
    // Minute example: a saved minute of 45 gives 499,999,980 + 45 = 500,000,025, and 500,000,025 %
    // 60 = 45.
    val looped_minsStartIndex = getLoopingStartIndex(todayIndexMin, 60)
    val hoursState = rememberLazyListState(initialFirstVisibleItemIndex = looped_hoursStartIndex)
    val hoursCurrentIndex = remember { mutableIntStateOf(looped_hoursStartIndex) }
    val minsState = rememberLazyListState(initialFirstVisibleItemIndex = looped_minsStartIndex)
    val minsCurrentIndex = remember { mutableIntStateOf(looped_minsStartIndex) }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Row(
            modifier = Modifier.align(Alignment.Center),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            VerticalWheelPicker(
                count = loopingRealCount,
                state = hoursState,
                itemSize = 50.dp,
                visibleItemsCount = 3,
                onIndexChange = { newIndex ->
                    hoursCurrentIndex.intValue = newIndex
                },
            ) { index ->
                if (index == hoursCurrentIndex.intValue) {
                    // Stores the hour unpadded: index 499,999,999 gives "7". The Save button later
                    // parses this with toInt.
                    selectedHour.value = (index % 24).toString()
                }
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .clickableNoRipple {
                            timeScope.launch { hoursState.animateScrollToItem(index) }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // Zero-pads to two digits for display only: 7 shows as "07", while 15 stays
                    // "15".
                    var n = (index % 24).toString()
                    if (n.toInt() < 10) {
                        n = "0$n"
                    }
                    Text(
                        text = n,
                        color = if (index == hoursCurrentIndex.intValue) Color.White else white40,
                        fontSize = LocalDim.current.font_size_32,
                        textAlign = TextAlign.Center
                    )
                }
            }
            Spacer(modifier = Modifier.width(LocalDim.current.dimens_40))
            VerticalWheelPicker(
                count = loopingRealCount,
                state = minsState,
                itemSize = LocalDim.current.dimens_50,
                visibleItemsCount = 3,
                onIndexChange = { newIndex ->
                    minsCurrentIndex.intValue = newIndex
                },
            ) { index ->
                if (index == minsCurrentIndex.intValue) {
                    // Minutes cycle every 60 virtual indices, so index 500,000,025 gives "45".
                    selectedMin.value = (index % 60).toString()
                }
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .clickableNoRipple {
                            // Tapping a minute animates the minute list, and only that list, to
                            // the tapped index.
                            timeScope.launch { minsState.animateScrollToItem(index) }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    var n = (index % 60).toString()
                    if (n.toInt() < 10) {
                        n = "0$n"
                    }
                    Text(
                        text = n,
                        color = if (index == minsCurrentIndex.intValue) Color.White else white40,
                        fontSize = LocalDim.current.font_size_32,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
        // Frames the centre row of both time wheels with two dividers, 50dp apart.
        Box(
            modifier = Modifier
                .matchParentSize()
                .requiredHeight(50.dp)
                .align(Alignment.Center)
        ) {
            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(0.7.dp)
                    .align(alignment = Alignment.TopCenter),
                color = white40
            )
            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(0.7.dp)
                    .align(alignment = Alignment.BottomCenter),
                color = white40
            )
        }
    }
}

/**
 * Stores whether notifications are enabled in AppPreferences and opens the settings dialog when
 * they are not. It does not launch a runtime permission prompt; the dialog's OK button leads to
 * the notification settings instead.
 */
private fun requestNotificationPermission(context: Context, showDialog: MutableState<Boolean>) {
    if (!checkPermission(context)) {
        AppPreferences.setNotificationAllowed(false)
        showDialog.value = true
    } else {
        AppPreferences.setNotificationAllowed(true)
        showDialog.value = false
    }
}

private fun checkPermission(context: Context): Boolean {
    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Below API 33 this returns true without asking NotificationManager, so on older versions only
    // the API 33 and above branches at Save ever see false.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        notificationManager.areNotificationsEnabled()
    } else true
}

// Index near the middle of the looping list whose position within a cycle is startIndex
fun getLoopingStartIndex(startIndex: Int, count: Int): Int {
    // Integer division rounds halfLoopingRealCount down to a whole number of cycles, so adding
    // startIndex keeps its position within the cycle. For count 7 and startIndex 3: 500,000,000 /
    // 7 = 71,428,571, times 7 is 499,999,997, plus 3 is 500,000,000, and 500,000,000 % 7 = 3.
    val middleIndex = (halfLoopingRealCount / count) * count
    return middleIndex + startIndex
}
