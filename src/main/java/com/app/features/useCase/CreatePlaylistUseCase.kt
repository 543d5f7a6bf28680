package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.PlaylistItem
import com.app.features.repository.PlaylistRepository

import javax.inject.Inject

/**
 * Creates an empty playlist with the given name, on the server and in the local database.
 */
class CreatePlaylistUseCase @Inject constructor(
    private val playlistRepository: PlaylistRepository.INetworkDatabase,
) : UseCase<PlaylistItem, String>() {

    override suspend fun run(params: String): Either<Failure, PlaylistItem> {
        return playlistRepository.createPlaylist(params)
    }
}
