/*
 * Reads every playlist with its sessions through the repository; this class makes no server call.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.PlaylistSessionItemList
import com.app.features.repository.PlaylistRepository

import javax.inject.Inject

/**
 * The playlists with their sessions from the local database.
 */
class GetAllPlaylistsUseCase @Inject constructor(
    private val playlistRepository: PlaylistRepository.INetworkDatabase,
) : UseCase<List<PlaylistSessionItemList>, UseCase.None>() {

    override suspend fun run(params: UseCase.None): Either<Failure, List<PlaylistSessionItemList>> {
        // GetPlaylistsUseCase loads from the server first, whereas this returns only what the
        // database already holds.
        return playlistRepository.getAllPlaylists()
    }
}
