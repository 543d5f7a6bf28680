package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.repository.PlaylistRepository

import javax.inject.Inject

/**
 * Deletes a playlist (local id) and its session rows from the local database.
 */
class DeletePlaylistUseCase @Inject constructor(
    private val playlistRepository: PlaylistRepository.INetworkDatabase,
) : UseCase<Unit, Int>() {

    override suspend fun run(params: Int): Either<Failure, Unit> {
        return playlistRepository.deletePlaylist(params)
    }
}
