/*
 * Keeps the session catalogue, the signed-in user's favorites and per-session download state for
 * Compose screens. All work goes through use cases whose results come back in callbacks.
 * Construction starts getSessions: the server sync runs first, then the local catalogue is read,
 * and that read fills the category and session flows and sessionState's category list. Each
 * favorites response replaces the whole list, so isFavorite and toggleFavorite act on whichever
 * list arrived last. Download status comes from a Compose state map for downloads started in this
 * instance, and falls back to AppPreferences for files saved earlier.
 */
package com.app.features.viewModel

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import com.app.core.interactor.UseCase
import com.app.core.platform.BaseViewModel
import com.app.features.model.CategoryDbItem
import com.app.features.model.CategoryItem
import com.app.features.model.OfflineSessionListened
import com.app.features.model.SessionItem
import com.app.features.model.SessionsResponse
import com.app.features.model.toSessionItem
import com.app.features.useCase.AddFavoriteUseCase
import com.app.features.useCase.AddOfflineSessionUseCase
import com.app.features.useCase.DownloadSessionUseCase
import com.app.features.useCase.GetAllSessionsUseCase
import com.app.features.useCase.GetFavoritesUseCase
import com.app.features.useCase.InitalServerSyncUseCase
import com.app.features.useCase.InsertSessionInDownloadsUseCase
import com.app.features.useCase.RemoveDownloadUseCase
import com.app.features.useCase.RemoveFavoriteUseCase
import com.app.features.useCase.UploadOfflineSessionsUseCase
import com.app.features.util.AppPreferences
import com.app.features.util.DownloadStatus
import com.dokar.sheets.BottomSheetState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The session catalogue (synced from the server into the local database), the user's favorites,
 * downloads for offline play and the upload of listens queued while offline.
 */
@HiltViewModel
class SessionsViewModel @Inject constructor(
    private val initalServerSyncUseCase: InitalServerSyncUseCase,
    private val getAllSessionsUseCase: GetAllSessionsUseCase,
    private val getFavoritesUseCase: GetFavoritesUseCase,
    private val addFavoriteUseCase: AddFavoriteUseCase,
    private val removeFavoriteUseCase: RemoveFavoriteUseCase,
    private val uploadOfflineSessionsUseCase: UploadOfflineSessionsUseCase,
    private val addOfflineSessionUseCase: AddOfflineSessionUseCase,
    private val downloadSessionUseCase: DownloadSessionUseCase,
    private val removeDownloadUseCase: RemoveDownloadUseCase,
    private val insertSessionInDownloadsUseCase: InsertSessionInDownloadsUseCase,
) : BaseViewModel() {

    /**
     * Only handleAllSessions writes this, so it stays empty until the first local read returns.
     */
    private val _categoryList = MutableStateFlow<List<CategoryItem>>(emptyList())
    val categoryList: StateFlow<List<CategoryItem>> = _categoryList

    /**
     * Flat list of the sessions in every category, with duplicate ids removed (see
     * handleAllSessions).
     */
    private val _sessionsList = MutableStateFlow<List<SessionItem>>(emptyList())
    val sessionsList: StateFlow<List<SessionItem>> = _sessionsList

    /**
     * Each favorites response replaces this as a whole, including the responses to add and remove.
     */
    private val _favoriteSessions = MutableStateFlow<List<SessionItem>>(emptyList())
    val favoriteSessions: StateFlow<List<SessionItem>> = _favoriteSessions

    /**
     * Compose-observed state that starts with a new sheet state, a blank SessionItem and empty
     * lists. This class only replaces categoryList in it, through copy, so readers get a new
     * object each time.
     */
    var sessionState by mutableStateOf(
        SessionState(BottomSheetState(), SessionItem(), null, "", null, mutableListOf<CategoryItem>().toMutableStateList(), mutableListOf<SessionItem>().toMutableStateList())
    )

    /**
     * True only while uploadOfflineSessionsAndSeconds waits for its callback. Because it is
     * Compose state, screens that read isSyncingActivities recompose when it changes.
     */
    private var syncingActivities by mutableStateOf(false)

    // Downloads started in this run, by session id; others are read from AppPreferences.
    private val downloadStatuses = mutableStateMapOf<Int, DownloadStatus>()

    /**
     * Loading starts as soon as Hilt creates the view model, so screens need not call getSessions
     * first.
     */
    init {
        getSessions()
    }

    /** Syncs the catalogue from the server, then shows the local one (as it is when offline). */
    fun getSessions() {
        // The sync's result is ignored, so the local read runs after the callback whatever that
        // result was.
        initalServerSyncUseCase(UseCase.None()) {
            getAllSessionsUseCase(UseCase.None()) { it.fold(::handleFailure, ::handleAllSessions) }
        }
    }

    private fun handleAllSessions(categories: List<CategoryDbItem>) {
        _categoryList.value = categories.map { it.categoryItem }
        // A session listed under two categories appears once, because distinctBy keeps the first
        // occurrence of each id. For example, ids [1,2] and [2,3] give [1,2,3]. Sessions with a
        // null id all share the key null, so only the first of them is kept.
        _sessionsList.value = categories.flatMap { it.sessions }.map { it.toSessionItem() }.distinctBy { it.id }
        // A new state list is built so Compose sees a new value; the other fields of sessionState
        // are kept.
        sessionState = sessionState.copy(categoryList = _categoryList.value.toMutableStateList())
    }

    // Favorites belong to a signed-in user; a guest has none.
    fun getFavorites() {
        if (!AppPreferences.isUserLogged) return
        getFavoritesUseCase(UseCase.None()) { it.fold(::handleFailure, ::handleFavorites) }
    }

    private fun handleFavorites(response: SessionsResponse) {
        // The response is taken as the complete favorites list, not merged with the old one.
        _favoriteSessions.value = response.sessions
    }

    /**
     * Only ids are compared. While the list is empty (a guest, or before the first response) this
     * returns false.
     */
    fun isFavorite(session: SessionItem): Boolean = _favoriteSessions.value.any { it.id == session.id }

    fun addToFavorites(session: SessionItem) {
        // A session without an id cannot be sent, so the call does nothing.
        val id = session.id ?: return
        addFavoriteUseCase(id) { it.fold(::handleFailure, ::handleFavorites) }
    }

    fun removeFavorites(session: SessionItem) {
        val id = session.id ?: return
        removeFavoriteUseCase(id) { it.fold(::handleFailure, ::handleFavorites) }
    }

    /** A guest is asked to log in (through appStateViewModel's login dialog) instead. */
    fun toggleFavorite(session: SessionItem, appStateViewModel: AppStateViewModel? = null) {
        if (!AppPreferences.isUserLogged) {
            // With no appStateViewModel passed, a guest's tap does nothing at all.
            appStateViewModel?.showLoginDialog?.value = true
            return
        }
        // The choice rests on the last favorites list received, so before any favorites have
        // loaded this always adds.
        if (isFavorite(session)) removeFavorites(session) else addToFavorites(session)
    }

    fun isSyncingActivities(): Boolean = syncingActivities

    fun uploadOfflineSessionsAndSeconds(onSuccess: () -> Unit = {}, onFailure: () -> Unit = {}) {
        // Set before the call and cleared in the callback on both outcomes, before onSuccess or
        // onFailure runs.
        syncingActivities = true
        uploadOfflineSessionsUseCase(UseCase.None()) {
            syncingActivities = false
            // The failure is not passed to handleFailure; only the caller's onFailure learns of
            // it.
            it.fold({ onFailure() }, { onSuccess() })
        }
    }

    /** Keeps a listen that could not be sent, for uploadOfflineSessionsAndSeconds. */
    fun addOfflineSession(session: OfflineSessionListened) {
        addOfflineSessionUseCase(session)
    }

    fun downloadStatus(session: SessionItem): DownloadStatus {
        // A null id reads as not downloaded. A status set in this run takes precedence over the
        // stored flag.
        val id = session.id ?: return DownloadStatus.Initial
        return downloadStatuses[id]
            ?: if (AppPreferences.getIsFileDownloaded(id)) DownloadStatus.Downloaded else DownloadStatus.Initial
    }

    fun downloadSession(context: Context, session: SessionItem) {
        val id = session.id ?: return
        // Marked Downloading(0) before the use case starts, so the UI changes at once.
        downloadStatuses[id] = DownloadStatus.Downloading(0)
        downloadSessionUseCase(DownloadSessionUseCase.Params(session) { progress ->
            if ((downloadStatuses[id] as? DownloadStatus.Downloading)?.progress != progress)
                downloadStatuses[id] = DownloadStatus.Downloading(progress)
        }) {
            // On failure the status goes back to Initial, so the item can be downloaded again. On
            // success it becomes Downloaded and the result is handed to
            // insertSessionInDownloadsUseCase.
            it.fold({ failure ->
                downloadStatuses[id] = DownloadStatus.Initial
                handleFailure(failure)
            }, { downloaded ->
                downloadStatuses[id] = DownloadStatus.Downloaded
                // No result callback is passed here, so the status stays Downloaded whatever this
                // insert returns.
                insertSessionInDownloadsUseCase(downloaded)
            })
        }
    }

    fun removeDownload(context: Context, session: SessionItem) {
        val id = session.id ?: return
        // The status is reset only on success. On failure the entry stays as it was, and a session
        // not downloaded in this run keeps reading AppPreferences.
        removeDownloadUseCase(session) { it.fold(::handleFailure) { downloadStatuses[id] = DownloadStatus.Initial } }
    }
}
