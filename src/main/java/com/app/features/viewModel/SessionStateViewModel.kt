package com.app.features.viewModel

import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import com.app.core.extension.findActivity
import com.app.core.platform.BaseViewModel
import com.app.features.model.CategoryItem
import com.app.features.model.SessionItem
import com.app.features.model.toSessionItem
import com.app.features.util.AppPreferences
import com.app.features.util.ApptentiveManager
import com.app.features.util.ScreenOverlayManager
import com.app.features.util.TopBarManager
import com.app.features.view.activity.MainActivity
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** ViewModel for managing the session state.
 * This ViewModel handles the loading of sessions and updating session items.
 */
@HiltViewModel
class SessionStateViewModel @Inject constructor() : BaseViewModel() {

    fun renderListOfSessions(context: Context, loadingAndDialogState: LoadingAndDialogState, sessionViewModels: SessionViewModels) {
        val list = sessionViewModels.sessionsViewModel.sessionsList.value.toMutableStateList()

        val sessionsList = list.toList()
        val categoryList = sessionViewModels.sessionsViewModel.categoryList.value
        // Both lists must be non-empty, otherwise the error flag is raised and loading stays
        // shown.
        if (sessionsList.isNotEmpty() && categoryList.isNotEmpty()) {

            // Only the first category seeds the displayed sessions and background.
            val category = categoryList.first()
            initItemsFromCategory(category, sessionViewModels.sessionsViewModel)


            loadingAndDialogState.showLoading = false
            sessionViewModels.appStateViewModel.navigationEnabled = true
            TopBarManager.enabled = true
            ScreenOverlayManager.sessionsLoaded.value = true


            /* update apptentive popups */
            if(!(context.findActivity() as MainActivity).isApptentiveChecked){
                checkApptentivePopUp(loadingAndDialogState)
                (context.findActivity() as MainActivity).isApptentiveChecked = true
            }

        } else {
            loadingAndDialogState.showError = true
        }
    }
    /** InitItemsFromCategory
     * Sets the sessions list and the background image from the category. */
    fun initItemsFromCategory(category: CategoryItem, sessionsViewModel: SessionsViewModel) {
        val sessions = category.sessions.map { it.toSessionItem() }.toMutableList() // Convert SessionItemV2 to SessionItem
        // On the first visit, the first session is moved to the fourth position
        if(AppPreferences.isFirstTimeInSessions() && sessions.size >= 4){
            // Needs at least four items so index 3 still exists after the removal: [A,B,C,D]
            // becomes [B,C,D,A].
            val firstSession = sessions[0]
            sessions.removeAt(0)
            sessions.add(3, firstSession)
        }
        sessionsViewModel.sessionState = sessionsViewModel.sessionState.copy(sessionsList = sessions.toMutableStateList())
        // Reads the state written by the previous copy, so the new sessions list is kept; a
        // missing image becomes an empty string.
        sessionsViewModel.sessionState = sessionsViewModel.sessionState.copy(backgroundImage = category.imageUrl ?: "")
    }
    /** updateSession
     * Updates the session item in the list of sessions. */
    fun updateSession(newSessionItem: SessionItem, list: SnapshotStateList<SessionItem>) {
        // Only the first item with a matching id is replaced; if none matches the list stays
        // unchanged.
        val indexToReplace = list.indexOfFirst { it.id == newSessionItem.id }
        if (indexToReplace != -1) {
            // Inserting then removing keeps the size: with a match at index 2, the old item moves
            // to 3 and is removed there.
            list.add(indexToReplace, newSessionItem)
            // the old item was shifted one position to the right
            list.removeAt(indexToReplace + 1)
        }
    }

    private fun checkApptentivePopUp(loadingAndDialogState: LoadingAndDialogState){
        loadingAndDialogState.showApptentiveSupportPopup.value = ApptentiveManager.checkToShowSupportPopup()
        loadingAndDialogState.showApptentiveReminderPopup.value = ApptentiveManager.checkToShowReminderPopup()
    }
}
