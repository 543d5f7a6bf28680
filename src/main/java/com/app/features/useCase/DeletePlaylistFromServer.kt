/*
 * Passes a playlist's Long server id to the repository and returns the server's message.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.MessageResponse
import com.app.features.repository.PlaylistRepository

import javax.inject.Inject

/**
 * Deletes a playlist on the server, by its external id.
 */
class DeletePlaylistFromServer @Inject constructor(
    private val playlistRepository: PlaylistRepository.INetworkDatabase,
) : UseCase<MessageResponse, Long>() {

    override suspend fun run(params: Long): Either<Failure, MessageResponse> {
        // Local rows are not touched here. DeletePlaylistUseCase removes them by the Int local id,
        // so the two ids must not be swapped.
        return playlistRepository.deletePlaylistFromServer(params)
    }
}
