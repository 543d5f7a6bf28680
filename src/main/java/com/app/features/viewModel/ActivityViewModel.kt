package com.app.features.viewModel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.app.core.exception.Failure
import com.app.core.platform.BaseViewModel
import com.app.features.model.ActivitySessionItem
import com.app.features.useCase.GetActivitiesUseCase
import com.app.features.util.AppPreferences
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The user's listening activity, loaded page by page from the server; the first page also holds
 * the listens kept on the device that are not synced yet.
 */
@HiltViewModel
class ActivityViewModel @Inject constructor(
    private val getActivitiesUseCase: GetActivitiesUseCase,
) : BaseViewModel() {

    /** page: the last page loaded; endReached: the server has no more rows. */
    data class ActivityState(val isLoading: Boolean = false, val page: Int = 0, val endReached: Boolean = false)

    var state by mutableStateOf(ActivityState())
        private set

    private val _activityList = MutableLiveData<List<ActivitySessionItem>?>()
    val activityList: LiveData<List<ActivitySessionItem>?> = _activityList

    private val refreshing = MutableStateFlow(false)
    fun isRefreshing(): StateFlow<Boolean> = refreshing

    // The header's reload button: shown after a failed load or while rows wait to be synced.
    private val _shouldShowReload = MutableStateFlow(false)
    val shouldShowReload: StateFlow<Boolean> = _shouldShowReload

    fun setReload(value: Boolean) {
        _shouldShowReload.value = value
    }

    fun refresh() {
        if (!AppPreferences.isUserLogged) {
            _activityList.value = emptyList()
            return
        }
        refreshing.value = true
        load(0)
    }

    /** Called for the last row shown; loads the page after the last one loaded. */
    fun loadNextPage(lastIndex: Int) {
        if (state.isLoading || state.endReached || lastIndex < (_activityList.value?.size ?: 0) - 1) return
        load(state.page + 1)
    }

    private fun load(page: Int) {
        state = state.copy(isLoading = true)
        getActivitiesUseCase(page) {
            refreshing.value = false
            it.fold(::handleLoadFailure) { items ->
                val list = if (page == 0) items else _activityList.value.orEmpty() + items
                state = ActivityState(page = page, endReached = items.count { item -> item.synced } < GetActivitiesUseCase.PAGE_SIZE)
                _activityList.value = list
                _shouldShowReload.value = list.any { item -> !item.synced }
            }
        }
    }

    private fun handleLoadFailure(failure: Failure) {
        state = state.copy(isLoading = false)
        _shouldShowReload.value = true
        handleFailure(failure)
    }
}
