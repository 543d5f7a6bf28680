/*
 * Loads one playlist by its Int local id through the repository.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.PlaylistSessionItemList
import com.app.features.repository.PlaylistRepository

import javax.inject.Inject

/**
 * One playlist with its sessions from the local database, by local id.
 */
class GetPlaylistUseCase @Inject constructor(
    private val playlistRepository: PlaylistRepository.INetworkDatabase,
) : UseCase<PlaylistSessionItemList, Int>() {

    override suspend fun run(params: Int): Either<Failure, PlaylistSessionItemList> {
        // This is the local id also used by DeletePlaylistUseCase, not the Long server id that
        // DeletePlaylistFromServer takes.
        return playlistRepository.getPlaylist(params)
    }
}
