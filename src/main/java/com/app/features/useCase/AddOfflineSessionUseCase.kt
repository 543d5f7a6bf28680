/*
 * Hands one unsent listen to the repository's queue and returns its Either unchanged.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.OfflineSessionListened
import com.app.features.repository.SessionsRepository

import javax.inject.Inject

/**
 * Queues a listen that could not be sent, for a later upload.
 */
class AddOfflineSessionUseCase @Inject constructor(
    private val sessionsRepository: SessionsRepository.INetworkDatabase,
) : UseCase<Unit, OfflineSessionListened>() {

    override suspend fun run(params: OfflineSessionListened): Either<Failure, Unit> {
        // This class makes no network call itself; the queued entries are what the
        // offline-sessions upload later sends.
        return sessionsRepository.addOfflineSession(params)
    }
}
