/*
 * Sends a playlist's full session list to the server: run passes the PlaylistSessionItemList
 * unchanged to updatePlaylistSessionsOnServer and returns the resulting ServerPlaylist or the
 * Failure from the call.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.PlaylistSessionItemList
import com.app.features.model.ServerPlaylist
import com.app.features.repository.PlaylistRepository

import javax.inject.Inject

/**
 * Makes the playlist's sessions on the server the given ones, in the given order.
 */
class UpdatePlaylistSessionsToServerUseCase @Inject constructor(
    private val playlistRepository: PlaylistRepository.INetworkDatabase,
) : UseCase<ServerPlaylist, PlaylistSessionItemList>() {

    override suspend fun run(params: PlaylistSessionItemList): Either<Failure, ServerPlaylist> {
        return playlistRepository.updatePlaylistSessionsOnServer(params)
    }
}
