package com.app.features.useCase

import androidx.lifecycle.LiveData

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.PlaylistSessionItem
import com.app.features.repository.PlaylistRepository

import javax.inject.Inject

/**
 * The sessions of a playlist (local id) as an observable database query: it emits again after
 * every playlist change.
 */
class GetPlaylistSessionsByIdUseCase @Inject constructor(
    private val playlistRepository: PlaylistRepository.INetworkDatabase,
) : UseCase<LiveData<List<PlaylistSessionItem>>, Int>() {

    override suspend fun run(params: Int): Either<Failure, LiveData<List<PlaylistSessionItem>>> {
        return playlistRepository.getPlaylistSessionsById(params)
    }
}
