/*
 * Renames a playlist in the local database: Params carries its local id and new name, and run
 * passes both to renamePlaylist. It returns Unit on success or the repository's Failure.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.repository.PlaylistRepository

import javax.inject.Inject

/**
 * Renames a playlist (local id) in the local database.
 */
class RenamePlaylistUseCase @Inject constructor(
    private val playlistRepository: PlaylistRepository.INetworkDatabase,
) : UseCase<Unit, RenamePlaylistUseCase.Params>() {

    data class Params(val id: Int, val name: String)

    override suspend fun run(params: Params): Either<Failure, Unit> {
        return playlistRepository.renamePlaylist(params.id, params.name)
    }
}
