/*
 * Passes one playlist session row to the repository for removal from the local database.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.PlaylistSessionItem
import com.app.features.repository.PlaylistRepository

import javax.inject.Inject

/**
 * Removes a session row from a playlist in the local database.
 */
class DeleteSessionFromPlaylistUseCase @Inject constructor(
    private val playlistRepository: PlaylistRepository.INetworkDatabase,
) : UseCase<Unit, PlaylistSessionItem>() {

    override suspend fun run(params: PlaylistSessionItem): Either<Failure, Unit> {
        // This takes the whole PlaylistSessionItem rather than an id. The list observed through
        // GetPlaylistSessionsByIdUseCase then emits again without that row.
        return playlistRepository.deleteSessionFromPlaylist(params)
    }
}
