/*
 * Renames a playlist on the server: run passes the new name and the playlist's external id from
 * UpdatePlaylistNameUseCaseParams, in that order. It returns the ServerPlaylist the repository
 * gives back, or a Failure.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.ServerPlaylist
import com.app.features.repository.PlaylistRepository

import javax.inject.Inject

/**
 * Renames a playlist on the server.
 */
class UpdatePlaylistNameUseCase @Inject constructor(
    private val playlistRepository: PlaylistRepository.INetworkDatabase,
) : UseCase<ServerPlaylist, UpdatePlaylistNameUseCaseParams>() {

    override suspend fun run(params: UpdatePlaylistNameUseCaseParams): Either<Failure, ServerPlaylist> {
        return playlistRepository.renamePlaylistOnServer(params.name, params.externalId)
    }
}
