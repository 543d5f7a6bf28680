package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.SessionItemListJson
import com.app.features.repository.PlaylistRepository

import javax.inject.Inject

/**
 * Appends a session to a playlist, on the server and in the local database.
 */
class AddSessionToPlaylistUseCase @Inject constructor(
    private val playlistRepository: PlaylistRepository.INetworkDatabase,
) : UseCase<Unit, SessionItemListJson>() {

    override suspend fun run(params: SessionItemListJson): Either<Failure, Unit> {
        return playlistRepository.addSessionToPlaylist(params)
    }
}
