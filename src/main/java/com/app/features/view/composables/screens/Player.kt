/*
 * Builds the full-screen session player and its control panel, and ties both to a bound playback
 * service through a listener object. Player creates four activity-scoped view models, one
 * remembered PlayerState and one PlayerControlsState, and a listener from getPlayerListener. That
 * listener and a one-second ticker write the service's progress, title, duration and play icon
 * into the two state objects, which PlayerControls reads. Touches on the background go through
 * handleTouchAndSwipe, which either toggles the UI or swaps the looping video wallpaper via
 * initVideoOnBackground. stopPlayer runs on back, on destroy and before opening the
 * add-to-playlist screen, and playSession gates a single session on payment before opening this
 * screen.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class, androidx.compose.material3.ExperimentalMaterial3Api::class)
package com.app.features.view.composables.screens

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.view.MotionEvent
import android.view.PixelCopy
import android.view.SurfaceView
import android.widget.VideoView
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.foundation.layout.requiredWidthIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.app.HarmonyApplication
import com.app.R
import com.app.core.extension.clickableNoRipple
import com.app.core.extension.collectFlow
import com.app.core.extension.combinedClickableNoRipple
import com.app.core.extension.findActivity
import com.app.core.extension.makeToast
import com.app.core.extension.onBackPressed
import com.app.core.extension.topPadding
import com.app.core.extension.vibrate
import com.app.features.model.SessionItem
import com.app.features.service.player.PlaySessionService
import com.app.features.service.player.PlayerStatus
import com.app.features.util.AnalyticsManager
import com.app.features.util.AppPreferences
import com.app.features.util.PaymentManager
import com.app.features.util.TopBarManager
import com.app.features.util.getScreenWidthDp
import com.app.features.util.goToStartActivity
import com.app.features.view.composables.components.OnLifecycleEvent
import com.app.features.view.composables.destinations.DashboardDestination
import com.app.features.view.composables.destinations.PlayerDestination
import com.app.features.view.composables.destinations.PlaylistAddDestination
import com.app.features.view.composables.dialogs.BasicAlertDialog
import com.app.features.view.composables.dialogs.InfoBottomSheet
import com.app.features.view.composables.dialogs.PictureAlertDialog
import com.app.features.view.composables.navigation.MainNavGraph
import com.app.features.viewModel.AppStateViewModel
import com.app.features.viewModel.PlayerControlsState
import com.app.features.viewModel.PlayerState
import com.app.features.viewModel.PlayerViewModel
import com.app.features.viewModel.PlaylistViewModel
import com.app.features.viewModel.SessionsViewModel
import com.app.ui.theme.darkGrey
import com.app.ui.theme.primary60
import com.dokar.sheets.BottomSheetState
import com.dokar.sheets.rememberBottomSheetState
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import unnamed.LocalDim
import kotlin.math.abs

/**
 * repeatNumber and startFrom are copied into PlayerViewModel once, on first composition.
 * comingFromPayment only changes where back navigation lands.
 */
@MainNavGraph
@Composable
fun Player(
    repeatNumber: Int = 1,
    startFrom: Int = 0,
    comingFromPayment: Boolean = false,
    navigator: DestinationsNavigator,
) {
    val context = LocalContext.current
    val dispatcher =
        LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    val coroutineScope = rememberCoroutineScope()
    // The activity is cast to ViewModelStoreOwner so every view model below is scoped to the
    // activity, not to this destination; PlayerControls asks for the same types the same way and
    // so gets the same instances.
    val activity = context.findActivity() as ViewModelStoreOwner
    val playerViewModel: PlayerViewModel = viewModel(activity)
    val playlistViewModel: PlaylistViewModel = viewModel(activity)
    val appStateViewModel: AppStateViewModel = viewModel(activity)
    val sessionsViewModel: SessionsViewModel = viewModel(activity)
    // Drives the session info sheet; the top bar's info button and the listener's onSessionStart
    // both call show() on it, and the sheet is composed only while it is visible.
    val infoBottomSheetState = rememberBottomSheetState()
    val favoriteSessions by sessionsViewModel.favoriteSessions.collectAsStateWithLifecycle()
    // Holds the text for the streak-freeze-increased dialog, built by the streakFreezeIncreased
    // collector further down.
    val dialogMessage = remember { mutableStateOf("") }

    val showInfoBottomSheet = remember { mutableStateOf(false) }
    // Stays false for the first 750 ms after entering the screen; the BackHandler ignores back
    // presses until the startup effect flips it.
    val isBackEnabled = remember { mutableStateOf(false) }
    // Set just before navigating back; it makes the wallpaper layer swap the live VideoView for
    // the captured bitmap.
    val isBacking = remember { mutableStateOf(false) }

    // Gates the share button: false while the chooser is open, true again once the launcher
    // returns any result, including a cancel.
    val isShareActivityDone = remember {
        mutableStateOf(true)
    }
    // X position recorded on ACTION_DOWN; handleTouchAndSwipe measures the horizontal distance of
    // each gesture from it.
    val prevX = remember {
        mutableFloatStateOf(0f)
    }
    // Passed into the listener, where it ensures onSessionEnded reports a session only once;
    // onSessionStart clears it for the next session.
    val addedToOffline = remember { mutableStateOf(false) }

    // Runs once when Player enters composition, so changes to the navigation arguments later do
    // not reach the view model.
    LaunchedEffect(Unit) {
        playerViewModel.repeatTimes.value = repeatNumber
        playerViewModel.startFrom = startFrom
    }

    // Remembered once, so the same PlayerState object lives as long as this screen does. The saved
    // background index from AppPreferences, which handleTouchAndSwipe writes after each swipe, is
    // passed in here. The list gives the wallpaper videos in swipe order, and its -1 entry makes
    // initVideoOnBackground hide the wallpaper instead of playing a video.
    val playerState = remember {
        mutableStateOf(
            PlayerState(
                context,
                null,
                false,
                false,
                false,
                VideoView(context),
                AppPreferences.playerBackground,
                listOf(
                    R.raw.clouds,
                    R.raw.water2,
                    R.raw.space,
                    R.raw.water,
                    R.raw.autumn,
                    R.raw.fireplace,
                    -1
                ),
                false,
                true,
                navigator,
                "",
                R.drawable.ic_pause,
                null
            )
        )
    }
    // Holds the seekbar value and range, the time labels, the title and the favorite flag; the
    // listener, the ticker and the Slider all write into this one instance.
    val playerControlsState = remember {
        mutableStateOf(PlayerControlsState())
    }
    // Fades the album cover shadow between 0 dp and 20 dp as the UI is shown or hidden, over 500
    // ms after a 200 ms delay.
    val animatedShadow by animateDpAsState(
        targetValue = if (playerState.value.isUiVisible) 20.dp else 0.dp,
        animationSpec = tween(
            durationMillis = 500,
            delayMillis = 200
        ),
        label = "animatedShadow"
    )

    // Emits once at once and then once a second with no end; it stops only when the collecting
    // effect is cancelled as Player leaves composition.
    val updateFlow = flow {
        while (true) {
            emit(Unit)
            delay(1000)
        }
    }

    // Each tick copies the service progress into the controls, so the seekbar moves even when the
    // service sends no onSessionProgress callback.
    LaunchedEffect(Unit) {
        updateFlow.collect {
            onSessionProgressUpdate(playerState.value, playerControlsState.value)
        }
    }

    // Built once from the current state objects. Neither playerState.value nor
    // playerControlsState.value is reassigned in this code, so the listener and the UI keep
    // pointing at the same instances.
    val playerListener = remember {
        getPlayerListener(
            context,
            playerState.value,
            playerControlsState.value,
            playlistViewModel,
            sessionsViewModel,
            infoBottomSheetState,
            coroutineScope,
            playerViewModel,
            appStateViewModel,
            addedToOffline = addedToOffline
        )
    }

    // Any result from the share chooser, including a cancel, re-enables the share button.
    val launcher =
        rememberLauncherForActivityResult(contract = ActivityResultContracts.StartActivityForResult()) {
            isShareActivityDone.value = true
        }

    // The connection is set up with the listener and state before the service is started.
    // Wallpaper direction 2 keeps the saved index, so the last chosen background plays. Favorites
    // load next, then back is enabled after 750 ms.
    LaunchedEffect(Unit) {
        playerViewModel.initConnection(playerListener, playerState.value)
        playerViewModel.initStartService(context.findActivity())
        initVideoOnBackground(playerState.value, 2, true)
        sessionsViewModel.getFavorites()

        AnalyticsManager.trackOpenPage("Player Page")

        delay(750L)
        isBackEnabled.value = true
    }

    // Keyed on a fresh copy of the service's session list, so a change in its contents restarts
    // the effect. The current session name is then logged whenever the playlist is not empty.
    LaunchedEffect(playerState.value.playerService?.sessionsList?.toList()) {
        if (playerViewModel.playlist.isNotEmpty()) {
            AnalyticsManager.trackEvent(
                "Session_Played",
                playerState.value.playerService?.currentSession?.audioFileName ?: ""
            )
        }
    }

    // Re-reads the favorite flag of the current session whenever the favorites list or the session
    // list changes, so the star stays correct after adding or removing a favorite.
    LaunchedEffect(favoriteSessions, playerState.value.playerService?.sessionsList?.toList()) {
        if (playerViewModel.playlist.isNotEmpty()) {
            playerState.value.playerService?.let {
                playerControlsState.value.isFavorite =
                    sessionsViewModel.isFavorite(it.currentSession)
            }
        }
    }

    // Always enabled, so system back is intercepted here and runs the stop sequence first; inside,
    // presses during the first 750 ms are dropped.
    BackHandler(
        enabled = true
    ) {
        if (!isBackEnabled.value) {
            return@BackHandler
        }

        // The frame is copied on a background thread, so the bitmap can arrive after isBacking is
        // set. Until it lands, the wallpaper layer draws nothing.
        usePixelCopy(playerState.value.videoBackground) { bitmap ->
            playerState.value.backgroundBitmap = bitmap
        }

        // Reports the session, saves activity, detaches the listener and stops and unbinds the
        // service before the screen pops.
        stopPlayer(
            context,
            playerState.value,
            playerListener,
            playlistViewModel,
            playerViewModel
        )

        isBacking.value = true

        // After a payment flow, back goes to the Dashboard, which stays on the stack, instead of
        // to whatever screen is directly below.
        if (comingFromPayment) {
            navigator.popBackStack(DashboardDestination, inclusive = false)
        } else {
            navigator.popBackStack()
        }
    }

    // Holds the info text for the top bar; null hides its info action.
    val shouldShowInfo = remember {
        mutableStateOf<String?>(null)
    }

    // Keyed on the playing position and the playlist size, so it runs again on every track change
    // and whenever the playlist grows or shrinks.
    LaunchedEffect(
        playerState.value.playerService?.currentPlayingPosition,
        playerViewModel.playlist.size
    ) {
        if (playerViewModel.playlist.isNotEmpty()) {
            val position = playerState.value.playerService?.currentPlayingPosition ?: 0
            // The position is clamped to 0 when negative and otherwise wrapped into the playlist;
            // for example, position 7 in a 3-item playlist checks item 1. If that item has no info
            // the icon is hidden; otherwise the service's current session info is shown.
            shouldShowInfo.value = if (
                playerViewModel.playlist[
                        if (position < 0) 0 else position.mod(playerViewModel.playlist.size)
                ].sessionInfo.isNullOrEmpty()
            ) null
            else
                playerState.value.playerService?.currentSession?.sessionInfo
        }
    }


    TopBarManager.SetupTopBar(
        title = context.getString(R.string.app_name),
        navigationIconResId = R.drawable.ic_back,
        onNavigationIconClick = { navigator.onBackPressed(dispatcher) },
        actionIconResId = R.drawable.ic_share,
        onActionIconClick = {
            if (isShareActivityDone.value) {
                // Does nothing until the service is bound, because the current position comes from
                // it.
                playerState.value.playerService?.let {
                    val appName: String = context.getString(R.string.app_name)
                    val appStoreUrl: String = context.getString(R.string.appStoreRateUrlGoogle)
                    // A negative position shares the last item in the playlist, and any other
                    // position is wrapped; for example, position 4 in a 3-item playlist picks
                    // index 1.
                    val currentSession =
                        if (it.currentPlayingPosition < 0) {
                            playerViewModel.playlist.last()
                        } else {
                            playerViewModel.playlist[
                                    it.currentPlayingPosition.mod(playerViewModel.playlist.size)
                            ]
                        }
                    val audioFile = currentSession.audioFileName


                    // Plain-text share whose body is the formatted string resource filled with the
                    // session name, the app name and the store link; the app name also goes in as
                    // the subject.
                    val sendIntent: Intent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_SUBJECT, appName)
                        putExtra(
                            Intent.EXTRA_TEXT,
                            context.getString(
                                R.string.listening_to_and_feeling_good,
                                audioFile,
                                appName,
                                appStoreUrl
                            )
                        )
                    }
                    val shareIntent =
                        Intent.createChooser(
                            sendIntent, context.getString(R.string.share_using)
                        )

                    // Cleared before launching, so a second tap while the chooser is open does not
                    // start another one.
                    isShareActivityDone.value = false

                    launcher.launch(shareIntent)
                }
            }
        },
        null,
        shouldShowInfo = shouldShowInfo.value,
        onInfoClick = {
            coroutineScope.launch {
                // show() suspends, so it runs in the remembered scope and not in the click
                // callback.
                infoBottomSheetState.show()
            }
            showInfoBottomSheet.value = true
        }
    )

    // Listen to lifecycle changes in order to initilaize the videos
    OnLifecycleEvent { _, event ->
        when (event) {
            // ON_START shares this branch but only ON_RESUME restarts the wallpaper, with
            // direction 2 so the current index is kept.
            Lifecycle.Event.ON_RESUME,
            Lifecycle.Event.ON_START -> {
                if (event == Lifecycle.Event.ON_RESUME) {
                    initVideoOnBackground(playerState.value, 2, true)
                }
            }

            // Stops and unbinds the service when the activity is destroyed; if back already ran
            // stopPlayer, this second call ends in its catch block.
            Lifecycle.Event.ON_DESTROY -> {
                stopPlayer(
                    context,
                    playerState.value,
                    playerListener,
                    playlistViewModel,
                    playerViewModel
                )
            }

            else -> {}
        }
    }

    // The flag is reset to false right after it is handled, so each signal opens the dialog once.
    playlistViewModel.streakFreezeUsed.collectFlow {
        if (it) {
            playerState.value.showFreezeUsedDialog = true
            playlistViewModel.streakFreezeUsed.value = false
        }
    }
    // Non-positive amounts are ignored. Plural only above one; for example, 3 gives "You now have
    // x3 Streak Freezes." and 1 gives "You now have x1 Streak Freeze."
    playlistViewModel.streakFreezeIncreased.collectFlow { amount ->
        if (amount > 0) {
            var moreText =
                if (amount > 1)
                    "You now have " + "x" + amount + " Streak Freezes."
                else
                    "You now have " + "x" + amount + " Streak Freeze."

            // The resource text, a blank line, then the count sentence.
            val msg =
                context.getString(R.string.freeze_subtitle_increased) + "\n\n" + moreText

            dialogMessage.value = msg
            playerState.value.showFreezeIncreasedDialog = true
        }
    }

    //FREEZE USED
    if (playerState.value.showFreezeUsedDialog) {
        // The dialog closes by writing false back into the same flag through setShowDialog.
        PictureAlertDialog(
            setShowDialog = { playerState.value.showFreezeUsedDialog = it },
            image = R.drawable.ic_alert_star,
            title = stringResource(R.string.freeze_title_used),
            text = stringResource(R.string.freeze_subtitle_used)
        )
    }

    //FREEZE INCREASED
    if (playerState.value.showFreezeIncreasedDialog) {
        // Same close mechanism as the used dialog, but its text comes from dialogMessage instead
        // of a resource.
        PictureAlertDialog(
            setShowDialog = { playerState.value.showFreezeIncreasedDialog = it },
            image = R.drawable.ic_alert_star,
            title = stringResource(R.string.freeze_title_increased),
            text = dialogMessage.value
        )
    }

    // Shown only while the sheet is visible and a service is bound; a missing name or info becomes
    // an empty string.
    if (infoBottomSheetState.visible) {
        playerState.value.playerService?.let {
            InfoBottomSheet(
                image = it.currentSession.sessionImageUrl,
                name = it.currentSession.audioFileName
                    ?: "",
                infoText =
                it.currentSession.sessionInfo
                    ?: "",
                {},
                infoBottomSheetState,
                false
            )
        }
    }

    // Opened by the favorite star when no user is logged in; the flag lives in AppStateViewModel,
    // not in PlayerState.
    if (appStateViewModel.showLoginDialog.value) {
        BasicAlertDialog(
            appStateViewModel.showLoginDialog,
            title = stringResource(R.string.favorite),
            subTitle = stringResource(R.string.login_to_favorite),
            positiveText = stringResource(R.string.log_in),
            onClick = {
                goToStartActivity(context)
            }
        )
    }

    // Opened by the add-to-playlist button when no user is logged in; the flag lives in
    // PlayerState.
    if (playerState.value.showLoginDialog.value) {
        BasicAlertDialog(
            playerState.value.showLoginDialog,
            title = stringResource(R.string.new_playlist),
            subTitle = stringResource(R.string.login_to_create_playlist),
            positiveText = stringResource(R.string.log_in),
            onClick = {
                goToStartActivity(context)
            }
        )
    }

    // Three layers from the bottom up: the bundled background image, which receives the swipe and
    // tap touches, the video or frozen wallpaper, and the player column. The controls consume
    // their own clicks, so taps on them never reach the swipe handler.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .topPadding(),
        contentAlignment = Alignment.TopStart
    ) {
        // region BACKGROUND BUNDLED IN APP
        Image(
            painter = painterResource(id = R.drawable.main_background),
            contentDescription = null,

            contentScale = ContentScale.Crop,
            alignment = Alignment.Center,
            modifier = Modifier
                .fillMaxSize()
                .pointerInteropFilter { event: MotionEvent ->
                    handleTouchAndSwipe(playerState.value, event, prevX)
                }
        )
        // endregion

        // region WALLPAPER LAYER
        if (playerState.value.isBackgroundVisible) {
            // While navigating back, show the captured frame instead of the video
            if (isBacking.value) {
                // Only drawn once the PixelCopy callback has stored a bitmap.
                playerState.value.backgroundBitmap?.let { safeBitmap ->
                    Image(
                        bitmap = safeBitmap.asImageBitmap(),
                        contentDescription = null,
                        alignment = Alignment.Center,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier,
                    )
                }
            } else {
                // The factory returns the one VideoView kept in PlayerState, so the video is not
                // recreated on recomposition. The view fills the height and takes a 16:9 width
                // from it, so on a portrait screen it is wider than the screen.
                AndroidView(
                    factory = { playerState.value.videoBackground },
                    modifier = Modifier
                        .fillMaxHeight()
                        .aspectRatio(16f / 9f, true)
                )
            }
        }
        // endregion

        // region PLAYER
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // weight without fill takes up to the space left above the controls, where the 300 dp
            // album cover is centered.
            Box(modifier = Modifier
                .fillMaxSize()
                .weight(1f, false)) {
                // region ALBUM COVER
                androidx.compose.animation.AnimatedVisibility(
                    modifier = Modifier
                        .size(300.dp)
                        .align(alignment = Alignment.Center),
                    visible = playerState.value.isUiVisible,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    // Cross-fades when albumCover changes, which onSessionStart sets from the
                    // session image URL; the bundled background drawable shows while loading and
                    // when loading fails.
                    Crossfade(
                        modifier = Modifier,
                        targetState = playerState.value.albumCover,
                        label = "uiFade"
                    ) { targetImage ->
                        AsyncImage(
                            model = targetImage,
                            placeholder = painterResource(id = R.drawable.main_background),
                            error = painterResource(id = R.drawable.main_background),
                            contentDescription = null,
                            modifier = Modifier
                                .shadow(elevation = animatedShadow)
                        )
                    }
                }
                // endregion
            }

            // region CONTROLS
            AnimatedVisibility(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickableNoRipple { /*Consume click*/ },
                visible = playerState.value.isUiVisible,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // Receives the same state instances and listener as the rest of the screen, so its
                // buttons act on the same service.
                PlayerControls(
                    playerState = playerState.value,
                    playerControlsState = playerControlsState.value,
                    playerListener = playerListener,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // endregion
        }
        // endregion
    }
}

/**
 * Reads plain fields of the two state objects and calls the bound service directly. It fetches the
 * same activity-scoped view models as Player.
 */
@Composable
fun PlayerControls(
    playerState: PlayerState,
    playerControlsState: PlayerControlsState,
    playerListener: PlaySessionService.PlayerListener,
    modifier: Modifier = Modifier
) {
    // Used only to vibrate on the long press that resets the repeat count.
    val view = LocalView.current
    val context = LocalContext.current
    val activity = context.findActivity() as ViewModelStoreOwner
    val sessionsViewModel: SessionsViewModel = viewModel(activity)
    val appStateViewModel: AppStateViewModel = viewModel(activity)
    val playerViewModel: PlayerViewModel = viewModel(activity)
    val playlistViewModel: PlaylistViewModel = viewModel(activity)

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(primary60)
            .padding(
                top = 11.dp,
                bottom = 24.dp
            ),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // region TITLE
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {

            Image(
                painter = painterResource(R.drawable.ic_note),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                alignment = Alignment.Center,
                contentScale = ContentScale.Fit,
            )

            Spacer(modifier = Modifier.width(16.dp))

            // The title fades on change and is capped at 70% of the screen width; for example, a
            // 400 dp wide screen allows 280 dp.
            AnimatedContent(
                targetState = playerControlsState.title,
                modifier = Modifier.wrapContentWidth()
                    .requiredWidthIn(max = (getScreenWidthDp() * .7).dp),
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                label = "playerTitle",
            ) { title ->
                Text(title.orEmpty(), color = Color.White)
            }

            Spacer(modifier = Modifier.width(16.dp))

            // Filled star when the current session is a favorite. A tap toggles the favorite
            // through SessionsViewModel, or opens the login dialog when no user is logged in; with
            // no service bound it does nothing.
            Image(
                painter = painterResource(
                    if (playerControlsState.isFavorite)
                        R.drawable.star_filled else R.drawable.star
                ),
                contentDescription = null,
                modifier = Modifier
                    .size(20.dp)
                    .clickableNoRipple {
                        // logic for handling favorite state
                        if (AppPreferences.isUserLogged) {
                            playerState.playerService?.let {
                                if (playerControlsState.isFavorite) {
                                    sessionsViewModel.removeFavorites(it.currentSession)
                                } else {
                                    sessionsViewModel.addToFavorites(it.currentSession)
                                }
                            }

                        } else appStateViewModel.showLoginDialog.value = true
                    }
            )
        }
        // endregion

        Spacer(modifier = Modifier.height(16.dp))

        // region PLAYING BUTTONS
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // region Repeat Times Container
            // Tap raises the repeat count (wrapping after 30), long press resets it to 1
            Column(
                modifier = Modifier.combinedClickableNoRipple(
                    onLongClick = {
                        view.vibrate()
                        playerViewModel.repeatTimes.value = 1
                        playerState.playerService?.initSessionsList(
                            playerViewModel.playlist.toList(),
                            playerViewModel.repeatTimes.value
                        )
                    },
                    onClick = {
                        playerViewModel.repeatTimes.value += 1
                        if (playerViewModel.repeatTimes.value > 30) {
                            // For example, a tap at 30 gives 31, which is reset to 1. Both
                            // gestures then rebuild the service's session list from a copy of the
                            // playlist with the new count.
                            playerViewModel.repeatTimes.value = 1
                        }
                        playerState.playerService?.initSessionsList(
                            playerViewModel.playlist.toList(),
                            playerViewModel.repeatTimes.value
                        )
                    }
                ),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Shows the count with an "x" suffix, for example "3x"; the listener lowers it as
                // repeats are used up.
                Text(
                    text = "${playerViewModel.repeatTimes.value}x",
                    modifier = Modifier.width(26.dp),
                    color = Color.White,
                    fontSize = LocalDim.current.font_size_14,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    lineHeight = 14.sp
                )

                Image(
                    painter = painterResource(id = R.drawable.ic_repeat),
                    contentDescription = null,
                    modifier = Modifier.width(18.dp)
                )
            }
            // endregion

            Spacer(modifier = Modifier.width(35.dp))

            // Does nothing until the service is bound.
            Image(
                painter = painterResource(id = R.drawable.ic_previous),
                contentDescription = null,
                modifier = Modifier
                    .size(36.dp)
                    .clickableNoRipple {
                        playerState.playerService?.playPreviousSession()
                    }
            )

            Spacer(modifier = Modifier.width(19.dp))

            // The icon comes from playButtonImage, which the listener switches on play, pause and
            // playlist completion. After completion a tap clears the flag and starts the next
            // session instead of toggling play and pause.
            Image(
                painter = painterResource(id = playerState.playButtonImage),
                contentDescription = null,
                modifier = Modifier
                    .size(55.dp)
                    .clickableNoRipple {
                        playerState.playerService?.let {
                            if (it.isPlaylistComplete) {
                                it.isPlaylistComplete = false

                                it.playNextSession()
                            } else {
                                it.playOrPause()
                            }
                        }
                    }
            )

            Spacer(modifier = Modifier.width(19.dp))

            // Does nothing until the service is bound.
            Image(
                painter = painterResource(id = R.drawable.ic_next),
                contentDescription = null,
                modifier = Modifier
                    .size(36.dp)
                    .clickableNoRipple {
                        playerState.playerService?.playNextSession()
                    }
            )

            Spacer(modifier = Modifier.width(35.dp))

            // For a logged-in user with a connection, the player is fully stopped before opening
            // the add-to-playlist screen with the current session. onlyIfResumed skips the
            // navigation when this destination is not in the resumed state.
            Image(
                painter = painterResource(id = R.drawable.ic_add__to_playlist_1_),
                contentDescription = null,
                modifier = Modifier
                    .size(26.dp)
                    .clickableNoRipple {
                        if (AppPreferences.isUserLogged) {

                            // Checked before stopPlayer, so going offline leaves playback
                            // untouched and only shows a toast.
                            if (!appStateViewModel.networkHandler.isConnected) {
                                context.makeToast(context.getString(R.string.no_internet_connection))
                                return@clickableNoRipple
                            }

                            stopPlayer(
                                context,
                                playerState,
                                playerListener,
                                playlistViewModel,
                                playerViewModel
                            )

                            playerState.playerService?.let {
                                playerState.navigator.navigate(
                                    PlaylistAddDestination(it.currentSession),
                                    onlyIfResumed = true
                                )
                            }
                        } else playerState.showLoginDialog.value = true
                    }
            )
        }
        // endregion

        Spacer(modifier = Modifier.height(19.dp))

        // region SEEKBAR
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Current time on the left and total time on the right, pushed apart by the weighted
            // spacer.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {

                Text(
                    playerControlsState.currentTime,
                    color = Color.White,
                    fontSize = LocalDim.current.font_size_14,
                    lineHeight = 15.sp,
                )

                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                )

                Text(
                    playerControlsState.totalTime,
                    color = Color.White,
                    fontSize = LocalDim.current.font_size_14,
                    lineHeight = 15.sp,
                )
            }

            // All values use the same unit as service.progress and session.duration, which
            // formatDurationToTime reads as seconds. While dragging, isSliding stops progress
            // updates from overwriting the thumb; the seek happens only once on release, and then
            // updates resume.
            Slider(
                value = playerControlsState.seekbarValue,
                onValueChange = { value ->
                    playerControlsState.isSliding = true
                    playerControlsState.seekbarValue = value
                    playerControlsState.currentTime = formatDurationToTime(value.toInt())
                },
                onValueChangeFinished = {
                    playerState.playerService?.seekTo(playerControlsState.seekbarValue.toInt())
                    playerControlsState.isSliding = false
                },
                colors = SliderDefaults.colors(
                    thumbColor = Color.White,
                    activeTrackColor = Color.White,
                    inactiveTrackColor = darkGrey
                ),
                thumb = {
                    SliderDefaults.Thumb(
                        interactionSource = remember { MutableInteractionSource() },
                        colors = SliderDefaults.colors(thumbColor = Color.White)
                    )
                },
                track = { sliderState ->
                    SliderDefaults.Track(
                        sliderState = sliderState,
                        colors = SliderDefaults.colors(
                            activeTrackColor = Color.White,
                            inactiveTrackColor = darkGrey
                        )
                    )
                },
                valueRange = playerControlsState.sliderRange,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = 10.dp
                    )
            )
        }
        // endregion
    }
}

/**
 * The returned object closes over the state objects and view models given here, and it is also the
 * object that stopPlayer calls onSessionEnded on.
 */
private fun getPlayerListener(
    context: Context,
    playerState: PlayerState,
    playerControlsState: PlayerControlsState,
    playlistViewModel: PlaylistViewModel,
    sessionsViewModel: SessionsViewModel,
    infoBottomSheetState: BottomSheetState,
    coroutineScope: CoroutineScope,
    playerViewModel: PlayerViewModel,
    appState: AppStateViewModel,
    addedToOffline: MutableState<Boolean>
): PlaySessionService.PlayerListener =
    object : PlaySessionService.PlayerListener {
        // Besides filling the controls, it points the shared TopBarManager info action at this
        // screen's bottom sheet for each new session.
        override fun onSessionStart(session: SessionItem) {
            TopBarManager.shouldShowInfo.value = session.sessionInfo

            TopBarManager.setOnInfoClick {
                coroutineScope.launch {
                    infoBottomSheetState.show()
                }
            }

            // In a single-item playlist the repeat counter goes down with every start, never below 1
            if (
                playerViewModel.playlist.size == 1 &&
                playerViewModel.repeatTimes.value > 1 &&
                playerState.playerService?.playerStatus != PlayerStatus.Idle
            ) {
                playerViewModel.repeatTimes.value -= 1
            }
            // A session with no duration gets the empty range 0f..0f.
            playerControlsState.sliderRange = 0f..(session.duration ?: 0f)
            playerControlsState.currentTime = formatDurationToTime(0)
            // For example, a duration of 125.7 is truncated to 125 and shown as "2:05".
            playerControlsState.totalTime = formatDurationToTime((session.duration ?: 0).toInt())
            playerControlsState.title = session.audioFileName
            playerState.albumCover = session.sessionImageUrl.orEmpty()
            playerControlsState.isFavorite = sessionsViewModel.isFavorite(session)
            // Opens the once-only guard in onSessionEnded for the session that just started.
            addedToOffline.value = false
        }

        override fun onSessionPlay() {
            playerState.playButtonImage = R.drawable.ic_pause
        }

        override fun onSessionPause() {
            playerState.playButtonImage = R.drawable.ic_play_player
        }

        override fun onSessionProgress() {
            onSessionProgressUpdate(playerState, playerControlsState)
        }

        // Never drops below 1; for example, 3 goes to 2, then 1, then stays at 1.
        override fun decrementRepeatCounter() {
            if (playerViewModel.repeatTimes.value > 1) {
                playerViewModel.repeatTimes.value -= 1
            }
        }

        // Hands the session and its progress to PlaylistViewModel to record in the activity list.
        override fun onSaveSessionActivity(session: SessionItem, currentProgress: Int) { playlistViewModel.insertSessionInActivity(session, currentProgress) }

        // addedToOffline keeps the same session end from being handled more than once
        override fun onSessionEnded(session: SessionItem) {
            // Also guards the second call made by stopPlayer when the service already reported the
            // end.
            if (addedToOffline.value) return

            addedToOffline.value = true

            // Percent of the current session heard; sessions at 1% or less, or with no logged-in
            // user, send nothing.
            val mSessionProgress = playerState.playerService?.getCurrentSessionPercent() ?: 0
            if (mSessionProgress > 1 && AppPreferences.isUserLogged) {
                // Previously stored offline listens are uploaded first; then this listen is sent,
                // and the failure callback stores it with the offline ones.
                sessionsViewModel.uploadOfflineSessionsAndSeconds()

                // A listen that cannot be sent is kept as an offline listen for the next upload.
                playlistViewModel.sendListenSessionToServer(
                    sessionItem = session,
                    appName = playerState.context.getString(R.string.app_name_server),
                    progress = mSessionProgress
                ) {
                    sessionsViewModel.addOfflineSession(it)
                }
            }
            if (mSessionProgress > 1 && AppPreferences.isUserLogged) {
                // The service's total play time is sent separately, under the same condition as
                // the listen itself.
                val mTotalPlayTime = playerState.playerService?.totalPlayTime ?: 0
                playlistViewModel.addSecondsToServer(
                    mTotalPlayTime,
                    context.getString(R.string.app_name_server)
                )
            }
        }

        // The toast appears only for multi-item playlists, but the play icon is reset in every
        // case so a tap can restart.
        override fun onPlaylistComplete() {
            if (playerViewModel.playlist.size > 1) {
                playerState.context.makeToast(playerState.context.getString(R.string.playlist_complete))
            }

            playerState.playButtonImage = R.drawable.ic_play_player
        }

        // Every error is shown as a toast first. A lost connection leaves the screen only when
        // progress is below 2, and an "Empty playlist" error always leaves; any other message
        // stays on the screen.
        override fun onSessionError(message: String) {
            playerState.context.makeToast(message)

            when {
                message == playerState.context.getString(R.string.no_internet) -> {
                    if ((playerState.playerService?.progress ?: 0) >= 2) {
                        return
                    } else {
                        playerState.navigator.popBackStack()
                        return
                    }
                }

                message == "Empty playlist" -> {
                    playerState.navigator.popBackStack()
                    return
                }
            }
        }

        override fun onSessionBuffering() {}
    }

/**
 * Shared by the one-second ticker and the listener's progress callback. It does nothing with no
 * service bound or while the user drags the seekbar.
 */
private fun onSessionProgressUpdate(
    playerState: PlayerState,
    playerControlsState: PlayerControlsState
) {
    playerState.playerService?.let { service ->
        if (!playerControlsState.isSliding) {
            playerControlsState.seekbarValue = service.progress.toFloat()
            playerControlsState.currentTime = formatDurationToTime(service.progress)
        }
    }
}

/**
 * Minutes are not padded or split into hours, and seconds get one leading zero: 125 gives "2:05",
 * 600 gives "10:00" and 3725 gives "62:05".
 */
fun formatDurationToTime(duration: Int): String {
    val min = (duration / 60).toString()
    val sec = (duration % 60).toString()

    return min + ":" + if (sec.length == 1) "0" + sec else sec
}

// swipeDirection: 0 moves to the previous background, 1 to the next, anything else keeps the current one
private fun initVideoOnBackground(playerState: PlayerState, swipeDirection: Int, fromResume: Boolean) {
    // The prefix operators change the stored index before it is read, so the new index is both
    // saved and used; for example, index 2 with direction 1 becomes 3.
    val posOfBackground = when (swipeDirection) {
        0 -> --playerState.indexOfCurrentBackground
        1 -> ++playerState.indexOfCurrentBackground
        else -> {
            playerState.indexOfCurrentBackground
        }
    }

    // The -1 entry hides the wallpaper layer and returns before the VideoView is touched.
    if (playerState.listOfBackgrounds[posOfBackground] == -1) {
        playerState.apply {
            isBackgroundVisible = false
        }

        return
    }

    playerState.apply {
        isBackgroundVisible = true
    }

    val videoView = playerState.videoBackground

    // On API 26 and above the wallpaper video asks for no audio focus, so it does not interrupt
    // the session audio.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
    }
    // Builds an android.resource URI from the package name and the raw resource id of the chosen
    // video.
    videoView.setVideoURI(
        Uri.parse(
            "android.resource://" + playerState.context.findActivity().packageName + "/" + playerState.listOfBackgrounds[posOfBackground].toString()
        )
    )

    // Looping and cropping scale mode are applied on each prepare, since the URI may change with
    // every swipe.
    videoView.setOnPreparedListener { player ->
        player.isLooping = true
        player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
    }

    videoView.start()
}

/**
 * Returns true for DOWN and MOVE to keep receiving the gesture; any other action returns false. On
 * UP the horizontal distance in pixels chooses the case: under 50 toggles the UI, over 300 changes
 * background, and 50 to 300 does nothing. For example, DOWN at 100 and UP at 500 is a right swipe
 * of 400, so the previous background plays.
 */
fun handleTouchAndSwipe(
    playerState: PlayerState,
    event: MotionEvent,
    prevX: MutableFloatState,
): Boolean {
    when (event.action) {
        MotionEvent.ACTION_DOWN -> {
            prevX.floatValue = event.x
            return true
        }

        MotionEvent.ACTION_MOVE -> {
            return true
        }

        MotionEvent.ACTION_UP -> {
            if (event.x - prevX.floatValue > 0) {

                if (abs(event.x - prevX.floatValue) > 300) {
                    // Already on the first background, so the swipe is not handled.
                    if (playerState.indexOfCurrentBackground == 0) {
                        return false
                    }

                    initVideoOnBackground(playerState, 0, false)
                    // Saves the new index so the next visit, which starts from the stored
                    // preference, shows this background.
                    AppPreferences.playerBackground = playerState.indexOfCurrentBackground
                } else if (abs(event.x - prevX.floatValue) < 50) {
                    playerState.isUiVisible = !playerState.isUiVisible
                }

            } else {
                if (abs(event.x - prevX.floatValue) < 50) {
                    playerState.isUiVisible = !playerState.isUiVisible
                } else if (abs(event.x - prevX.floatValue) > 300) {
                    // Already on the last entry, so the swipe is handled but nothing changes.
                    if (playerState.indexOfCurrentBackground == playerState.listOfBackgrounds.size - 1) {
                        return true
                    }

                    initVideoOnBackground(playerState, 1, false)
                    AppPreferences.playerBackground = playerState.indexOfCurrentBackground
                }
            }

            return true
        }

        else -> {
            return false
        }
    }
}

/**
 * Copies the current frame of the SurfaceView into a bitmap of the same size, delivered on a
 * short-lived HandlerThread. The callback gets the bitmap only on SUCCESS; other copy results skip
 * it, and the thread quits in every result case.
 */
fun usePixelCopy(videoView: SurfaceView, callback: (Bitmap?) -> Unit) {
    // Made before the try, so the catch can quit it when the request throws.
    val handlerThread = HandlerThread("PixelCopier")

    // Create a bitmap the size of the video view.
    try {
        // createBitmap throws IllegalArgumentException when the view has zero width or height,
        // which sends the catch path a null bitmap.
        val bitmap =
            Bitmap.createBitmap(videoView.width, videoView.height, Bitmap.Config.ARGB_8888)

        // Start the handler thread to offload the processing of the image.
        handlerThread.start()

        // Make the request to copy.
        PixelCopy.request(
            videoView,
            bitmap,
            { copyResult ->
                if (copyResult == PixelCopy.SUCCESS) {
                    callback.invoke(bitmap)
                }
                // Quits after the result is handled, so each call uses its thread for one copy
                // only.
                handlerThread.quitSafely()
            },
            Handler(handlerThread.looper)
        )
    } catch (e: IllegalArgumentException) {
        handlerThread.quitSafely()
        // Reports null so the caller can tell no frame is coming.
        callback.invoke(null)
        e.printStackTrace()
    }
}

/**
 * The order matters: the session end is reported and activity saved while the service still holds
 * the current session, and the listener is detached so no more callbacks reach this screen. Only
 * then is the player paused and the service stopped and unbound.
 */
private fun stopPlayer(
    context: Context,
    playerState: PlayerState,
    playerListener: PlaySessionService.PlayerListener,
    playlistViewModel: PlaylistViewModel,
    playerViewModel: PlayerViewModel
) {
    // Exceptions are caught so a repeat call still completes; unbindService throws when the
    // connection is no longer bound.
    try {
        playerState.playerService?.let { service ->
            playerListener.onSessionEnded(service.currentSession)

            service.saveSessionActivity()

            service.invalidateListener()
            service.exoPlayer.pause()
        }

        // Both calls go through the activity, matching where the service was started and bound.
        context.findActivity().stopService(playerViewModel.sessionServiceIntent)
        context.findActivity().unbindService(playerViewModel.sessionServiceConnection)

    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Starts a single session from elsewhere in the app. Sessions not marked free need a subscription,
 * or the payment sheet opens and nothing plays. In the background the session is stored for later;
 * otherwise it becomes a one-item playlist and the player screen opens.
 */
suspend fun playSession(
    sessionItem: SessionItem,
    navigator: DestinationsNavigator,
    playerViewModel: PlayerViewModel,
) {
    // A null free flag counts as not free.
    if (sessionItem.free != true && !AppPreferences.isUserSubscribed()) {

        PaymentManager.openPaymentSheet()

        return
    }

    if (HarmonyApplication.isAppInBackground()) {
        playerViewModel.setSessionForLaterPlay(sessionItem)
    } else {
        playerViewModel.setPlaylistToPlay(listOf(sessionItem))

        // onlyIfResumed drops the navigation when the current destination is not in the resumed
        // state.
        navigator.navigate(
            PlayerDestination(),
            onlyIfResumed = true
        )
    }
}
