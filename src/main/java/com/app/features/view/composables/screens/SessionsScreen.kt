/*
 * Draws the session catalogue and the per-row behaviour shared with the search screen.
 * SessionsScreen fetches the sessions and categories into the activity-scoped SessionsViewModel.
 * Once both are present, SessionStateViewModel renders a category's sessions into
 * sessionsViewModel.sessionState, which the list, background and sheets read. SessionRow turns
 * taps into sessionState updates, payment or playback. SessionSheets shows whatever those updates
 * request: the info sheet, the remove dialog or the login prompt. Rows and sheets must run under a
 * LocalMainNavigator provider.
 */
package com.app.features.view.composables.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.app.R
import com.app.core.extension.clickableNoRipple
import com.app.core.extension.findActivity
import com.app.core.extension.topPadding
import com.app.features.model.SessionItem
import com.app.features.util.AnalyticsManager
import com.app.features.util.AppPreferences
import com.app.features.util.NavDrawerManager
import com.app.features.util.TopBarManager
import com.app.features.util.asyncImageBuilder
import com.app.features.util.goToStartActivity
import com.app.features.view.composables.components.CategoryPickerRow
import com.app.features.view.composables.components.LoadingLayout
import com.app.features.view.composables.destinations.ReminderDestination
import com.app.features.view.composables.destinations.SearchScreenDestination
import com.app.features.view.composables.destinations.SupportDestination
import com.app.features.view.composables.dialogs.ApptentivePopupDialog
import com.app.features.view.composables.dialogs.ApptentiveReminderDialog
import com.app.features.view.composables.dialogs.BasicAlertDialog
import com.app.features.view.composables.dialogs.DeleteSessionDialog
import com.app.features.view.composables.dialogs.InfoBottomSheet
import com.app.features.view.composables.navigation.DashboardNavGraph
import com.app.features.viewModel.AppStateViewModel
import com.app.features.viewModel.LoadingAndDialogState
import com.app.features.viewModel.PlayerViewModel
import com.app.features.viewModel.SessionStateViewModel
import com.app.features.viewModel.SessionViewModels
import com.app.features.viewModel.SessionsViewModel
import com.app.ui.theme.primaryBright
import kotlinx.coroutines.launch
import unnamed.LocalDim
import com.app.features.view.composables.items.SessionItem as SessionItemRow

/**
 * The session catalogue: the category carousel, and the sessions of the category in the middle.
 * Locked sessions open the paywall; the first visit shows the onboarding overlay (drawn by
 * MainScreen once the rows have been measured).
 */
@DashboardNavGraph
@Composable
fun SessionsScreen(navController: NavController) {
    val context = LocalContext.current
    val activity = context.findActivity() as ViewModelStoreOwner
    // All three view models come from the activity's store, so SessionRow and SessionSheets get
    // these same instances when they call viewModel(activity).
    val sessionsViewModel: SessionsViewModel = viewModel(activity)
    val appStateViewModel: AppStateViewModel = viewModel(activity)
    val sessionStateViewModel: SessionStateViewModel = viewModel(activity)
    // Search, support and reminder are opened through the main navigator from the ancestor
    // provider, not through navController.
    val mainNavigator = LocalMainNavigator.current
    // Remembered for this composition only. renderListOfSessions sets its loading, error and popup
    // flags, which the code below reads.
    val loadingAndDialogState = remember { LoadingAndDialogState() }

    val sessions by sessionsViewModel.sessionsList.collectAsState()
    val categories by sessionsViewModel.categoryList.collectAsState()

    TopBarManager.SetupTopBar(
        title = stringResource(R.string.sessions),
        navigationIconResId = R.drawable.ic_menu,
        onNavigationIconClick = { NavDrawerManager.toggleDrawer() },
        actionIconResId = R.drawable.ic_search,
        onActionIconClick = { mainNavigator.navigate(SearchScreenDestination) }
    )

    // Back is taken over only while the drawer is open; otherwise the normal back behaviour runs.
    BackHandler(enabled = NavDrawerManager.isOpen()) {
        NavDrawerManager.closeNavDrawer()
    }

    LaunchedEffect(Unit) {
        AnalyticsManager.trackOpenPage("Sessions Page")
        // Unlike the search screen, this fetches every time the screen enters composition, even if
        // the lists are already filled.
        sessionsViewModel.getSessions()
    }

    // Once the catalogue is there, the list shows the first category's sessions.
    LaunchedEffect(sessions, categories) {
        // The effect restarts whenever either list changes. The guard skips it while either list
        // is empty, so it renders once both are present and again after any later update.
        if (sessions.isNotEmpty() && categories.isNotEmpty()) {
            sessionStateViewModel.renderListOfSessions(
                context,
                loadingAndDialogState,
                SessionViewModels(sessionsViewModel, appStateViewModel)
            )
        }
    }

    // The list, the background image and the sheets all read this state. Rows replace it with
    // copy(...) instead of changing its fields in place.
    val sessionState = sessionsViewModel.sessionState

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(primaryBright)
    ) {
        AsyncImage(
            model = asyncImageBuilder(sessionState.backgroundImage),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .topPadding()
        ) {
            // Choosing a category calls initItemsFromCategory, which fills
            // sessionState.sessionsList, the list the LazyColumn below shows.
            CategoryPickerRow(
                modifier = Modifier.padding(vertical = LocalDim.current.dimens_16),
                initItemFun = { category ->
                    sessionStateViewModel.initItemsFromCategory(category, sessionsViewModel)
                }
            )
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // The index is the row's position within the current category's list and is passed
                // on to SessionRow.
                itemsIndexed(sessionState.sessionsList, key = { _, item -> item.id ?: 0 }) { index, item ->
                    SessionRow(sessionItem = item, index = index)
                }
            }
        }

        // Error takes precedence: when both flags are set, only the connectivity message is shown
        // and the loader is not.
        if (loadingAndDialogState.showError) {
            Text(
                text = stringResource(R.string.error_connectivity),
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(LocalDim.current.dimens_16),
                color = Color.White
            )
        } else if (loadingAndDialogState.showLoading) {
            LoadingLayout(false, Color.White)
        }

        // Drawn last so it takes the taps on the content while the drawer is open; a tap closes it.
        if (NavDrawerManager.isOpen()) {
            Box(Modifier.fillMaxSize().clickableNoRipple { NavDrawerManager.closeNavDrawer() })
        }
    }

    // Sits outside the Box, so the sheet and dialogs are not covered by the drawer's tap-catching
    // layer.
    SessionSheets()

    // The in-app prompts, checked when the sessions are first shown.
    if (loadingAndDialogState.showApptentiveSupportPopup.value) {
        // The dialog gets the same MutableState that gates it, so it can clear the flag itself.
        // The negative choice adds nothing further.
        ApptentivePopupDialog(
            dialogState = loadingAndDialogState.showApptentiveSupportPopup,
            positiveCallback = { mainNavigator.navigate(SupportDestination) },
            negativeCallback = {}
        )
    }
    if (loadingAndDialogState.showApptentiveReminderPopup.value) {
        ApptentiveReminderDialog(
            dialogState = loadingAndDialogState.showApptentiveReminderPopup,
            onPositiveCallback = { mainNavigator.navigate(ReminderDestination) },
            onNegativeCallback = {}
        )
    }
}

/** Shows the dialog that removes the downloaded audio of SessionState.sessionSelectedForDeletion. */
private val showDeleteSessionDialog = mutableStateOf(false)

/**
 * One session of a list, with its actions: play (a locked session opens the paywall and plays
 * after a purchase), download and remove, favorite, info. [index] is its place in the sessions
 * list (the onboarding overlay points at row 1); lists elsewhere pass -1.
 */
@Composable
fun SessionRow(sessionItem: SessionItem, index: Int) {
    val context = LocalContext.current
    val activity = context.findActivity() as ViewModelStoreOwner
    val sessionsViewModel: SessionsViewModel = viewModel(activity)
    val playerViewModel: PlayerViewModel = viewModel(activity)
    val mainNavigator = LocalMainNavigator.current
    // Tied to this row's composition, so a pending play or sheet expansion is cancelled if the row
    // leaves the list.
    val coroutineScope = rememberCoroutineScope()

    SessionItemRow(
        sessionItem = sessionItem,
        status = sessionsViewModel.downloadStatus(sessionItem),
        onClickDownloadListener = { sessionsViewModel.downloadSession(context, sessionItem) },
        onClickPlayListener = {
            coroutineScope.launch {
                // A session counts as locked unless free is exactly true, so null is locked too.
                // For example, free = null with no subscription opens payment; free = true plays
                // at once.
                if (sessionItem.free != true && !AppPreferences.isUserSubscribed()) {
                    // The tapped session is recorded in the shared state before the payment flow
                    // starts, using the same view model that is passed to it.
                    sessionsViewModel.sessionState =
                        sessionsViewModel.sessionState.copy(bottomSheetSessionItem = sessionItem)
                    sessionsScreenPayment(coroutineScope, mainNavigator, sessionsViewModel, playerViewModel)
                } else {
                    // Reached for free sessions and for subscribers alike; the same rule decides
                    // sessionUnlock in SessionSheets.
                    playSession(sessionItem, mainNavigator, playerViewModel)
                }
            }
        },
        onClickRemoveListener = {
            sessionsViewModel.sessionState =
                sessionsViewModel.sessionState.copy(sessionSelectedForDeletion = sessionItem)
            showDeleteSessionDialog.value = true
        },
        onClickInfoListener = {
            sessionsViewModel.sessionState =
                sessionsViewModel.sessionState.copy(bottomSheetSessionItem = sessionItem)
            coroutineScope.launch { sessionsViewModel.sessionState.bottomSheetState.expand() }
        },
        index = index
    )
}

/**
 * What the rows of SessionRow open: the info sheet, the remove-download dialog and the prompt
 * asking a guest to log in (favorites need an account).
 */
@Composable
fun SessionSheets() {
    // Gets the same activity-scoped view models as SessionRow, so it sees the selections rows
    // write into sessionState.
    val context = LocalContext.current
    val activity = context.findActivity() as ViewModelStoreOwner
    val sessionsViewModel: SessionsViewModel = viewModel(activity)
    val appStateViewModel: AppStateViewModel = viewModel(activity)
    val playerViewModel: PlayerViewModel = viewModel(activity)
    val mainNavigator = LocalMainNavigator.current
    val coroutineScope = rememberCoroutineScope()
    val sessionState = sessionsViewModel.sessionState

    // The sheet is composed only while bottomSheetState is visible; SessionRow's info action sets
    // the item and then expands the sheet.
    if (sessionState.bottomSheetState.visible) {
        val item = sessionState.bottomSheetSessionItem
        InfoBottomSheet(
            image = item.sessionImageUrl,
            name = item.audioFileName ?: "",
            infoText = item.sessionInfo ?: "",
            onPlay = {
                coroutineScope.launch {
                    // The sheet collapses first, so the player opens with no sheet left over it.
                    sessionState.bottomSheetState.collapse()
                    playSession(item, mainNavigator, playerViewModel)
                }
            },
            sheetState = sessionState.bottomSheetState,
            sessionUnlock = item.free == true || AppPreferences.isUserSubscribed()
        )
    }

    if (showDeleteSessionDialog.value) {
        // On confirm, removes the download for the session SessionRow stored just before opening
        // the dialog; with no stored session nothing is removed.
        DeleteSessionDialog(dialogState = showDeleteSessionDialog) {
            sessionsViewModel.sessionState.sessionSelectedForDeletion?.let {
                sessionsViewModel.removeDownload(context, it)
            }
        }
    }

    if (appStateViewModel.showLoginDialog.value) {
        // The dialog gets appStateViewModel.showLoginDialog itself, so it can hide itself. Logging
        // in leaves for the start activity.
        BasicAlertDialog(
            isShown = appStateViewModel.showLoginDialog,
            title = stringResource(id = R.string.favorite),
            subTitle = stringResource(id = R.string.login_to_favorite),
            positiveText = stringResource(id = R.string.log_in),
            onClick = { goToStartActivity(context) }
        )
    }
}
