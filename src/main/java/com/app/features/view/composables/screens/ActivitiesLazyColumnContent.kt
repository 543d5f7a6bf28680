/*
 * Fills a lazy list with one row per activity session, followed by a loading spinner, and builds
 * the share chooser for a session. ActivitiesLazyColumnContent implements Function1<LazyListScope,
 * Unit>, so an instance can serve as a list's content lambda. Each invoke re-emits every entry of
 * the snapshot list. Rendering the last row asks ActivityViewModel for another page, and its
 * isLoading flag adds the spinner. Play runs in the supplied coroutine scope, while share clears
 * isShareActivityDone before calling onShareActivityClick.
 */
package com.app.features.view.composables.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import com.app.R
import com.app.features.model.ActivitySessionItem
import com.app.features.model.SessionItem
import com.app.features.util.Constants
import com.app.features.view.composables.items.ActivityItem
import com.app.features.viewModel.ActivityViewModel
import com.app.features.viewModel.PlayerViewModel
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ActivitiesLazyColumnContent(
    private val activityListState: SnapshotStateList<ActivitySessionItem>,
    private val activityViewModel: ActivityViewModel,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val playerViewModel: PlayerViewModel,
    private val navigator: DestinationsNavigator,
    private val activityLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val isShareActivityDone: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyListScope: LazyListScope) {
        // Rows are keyed by item.id, so ids must be unique within the list; Compose rejects
        // duplicate keys in a lazy list.
        lazyListScope.itemsIndexed(activityListState, key = { _, item -> item.id }) { index, activitySessionItem ->
            // Reaching the last loaded item requests the next page
            if (index >= activityListState.size - 1) {
                // This call sits inside the row's composition, so it fires again whenever the last
                // row recomposes, each time passing that row's index.
                activityViewModel.loadNextPage(index)
            }

            // The branches are checked in order, so an unsynced item never shows its percentage.
            // For example, a synced item with percentListened 80 reads "<time>  |  80% Listened",
            // and a synced item with no percentage shows only the formatted time.
            val itemText = if (activitySessionItem.isSaveStreak) {
                Constants.streakFreezeUsedTimeFormat.format(activitySessionItem.timePlayed)
            } else if (!activitySessionItem.synced) {
                Constants.activityTimeFormat.format(activitySessionItem.timePlayed) + "  |  Not synced"
            } else if (activitySessionItem.percentListened != null) {
                Constants.activityTimeFormat.format(activitySessionItem.timePlayed) + "  |  " +
                        "${activitySessionItem.percentListened}% Listened"
            } else {
                Constants.activityTimeFormat.format(activitySessionItem.timePlayed)
            }

            // Streak-save rows get a plain item with no play or share actions.
            if (activitySessionItem.isSaveStreak) {
                StreakSavedItem(dateString = itemText)
            } else ActivityItem(
                modifier = Modifier
                    .fillMaxWidth(),
                item = activitySessionItem,
                listenedDataString = itemText,
                onClickPlay = {
                    coroutineScope.launch { playerViewModel.playSession(context, activitySessionItem.sessionItem, navigator) }
                },
                onClickShare = {
                    isShareActivityDone.value = false
                    onShareActivityClick(
                        context = context,
                        sessionItem = activitySessionItem.sessionItem,
                        activityLauncher = activityLauncher
                    )
                }
            )
        }

        // The spinner is appended as an extra item after all session rows and appears only while
        // the view model reports loading.
        if (activityViewModel.state.isLoading) {
            lazyListScope.item {
                CircularProgressIndicator()
            }
        }
    }
}

/**
 * Opens a share chooser for a listened session through activityLauncher. The caller has already
 * set its done-flag to false; the launcher result sets it back.
 */
fun onShareActivityClick(
    context: Context,
    sessionItem: SessionItem,
    activityLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
) {
    // The app name serves both as the share subject and as a format argument in the message body.
    val appName = context.getString(R.string.app_name)
    val sendIntent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, appName)
        // The message string takes three format arguments in this order: the session's audio file
        // name, the app name and the store rating URL.
        putExtra(
            Intent.EXTRA_TEXT,
            context.getString(
                R.string.listening_to_and_feeling_good,
                sessionItem.audioFileName,
                appName,
                context.getString(R.string.appStoreRateUrlGoogle)
            )
        )
    }
    // The send intent is wrapped in a chooser so the target app is picked through the system
    // dialog, and the outcome returns through activityLauncher's callback.
    activityLauncher.launch(Intent.createChooser(sendIntent, context.getString(R.string.share_using)))
}
