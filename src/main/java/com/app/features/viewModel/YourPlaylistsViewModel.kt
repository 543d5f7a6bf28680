package com.app.features.viewModel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.app.R
import com.app.core.exception.Failure
import com.app.core.interactor.UseCase
import com.app.core.platform.BaseViewModel
import com.app.features.model.PlaylistSessionItem
import com.app.features.model.PlaylistSessionItemList
import com.app.features.model.SessionItemListJson
import com.app.features.useCase.AddSessionToPlaylistUseCase
import com.app.features.useCase.CreatePlaylistUseCase
import com.app.features.useCase.GetPlaylistsUseCase
import com.app.features.useCase.RemoveSessionFromPlaylistUseCase
import com.app.features.util.AppPreferences
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * The signed-in user's playlists (server and local database kept in step): the list, new
 * playlists, and adding or removing a session.
 */
@HiltViewModel
class YourPlaylistsViewModel @Inject constructor(
    private val getPlaylistsUseCase: GetPlaylistsUseCase,
    private val createPlaylistUseCase: CreatePlaylistUseCase,
    private val addSessionToPlaylistUseCase: AddSessionToPlaylistUseCase,
    private val removeSessionFromPlaylistUseCase: RemoveSessionFromPlaylistUseCase,
) : BaseViewModel() {

    val _playlists = MutableLiveData<List<PlaylistSessionItemList>>()

    // Playlists belong to a signed-in user; a guest gets an empty list and nothing is sent.
    fun getPlaylists() {
        if (!AppPreferences.isUserLogged) {
            _playlists.value = emptyList()
            return
        }
        getPlaylistsUseCase(UseCase.None()) { it.fold(::handlePlaylistsFailure) { playlists -> _playlists.value = playlists } }
    }

    // The list is emitted again, so the screen leaves its loading state.
    private fun handlePlaylistsFailure(failure: Failure) {
        handleFailure(failure)
        _playlists.value = _playlists.value ?: emptyList()
    }

    /** Creates the default playlists the first time a signed-in user opens the playlists. */
    fun insertFirstUsePlaylists(context: Context) {
        if (!AppPreferences.isUserLogged || AppPreferences.firstUsePlaylistsInserted) return
        listOf(R.string.first_use_playlist_sleep, R.string.first_use_playlist_relax).forEach { name ->
            createPlaylistUseCase(context.getString(name)) {
                it.fold(::handleFailure) {
                    AppPreferences.firstUsePlaylistsInserted = true
                    getPlaylists()
                }
            }
        }
    }

    fun addEmptyPlaylist(name: String) {
        createPlaylistUseCase(name) { it.fold(::handleFailure) { getPlaylists() } }
    }

    fun addToPlaylist(item: SessionItemListJson, showNotification: () -> Unit) {
        addSessionToPlaylistUseCase(item) {
            it.fold(::handleFailure) {
                showNotification()
                getPlaylists()
            }
        }
    }

    fun removeFromPlaylist(item: PlaylistSessionItem) {
        removeSessionFromPlaylistUseCase(item) { it.fold(::handleFailure) { getPlaylists() } }
    }
}
