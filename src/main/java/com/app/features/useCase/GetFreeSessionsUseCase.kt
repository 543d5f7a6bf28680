/*
 * Asks the repository for the free sessions; no user data is sent.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.SessionsResponse
import com.app.features.repository.SessionsRepository

import javax.inject.Inject

/**
 * The catalogue's free sessions.
 */
class GetFreeSessionsUseCase @Inject constructor(
    private val sessionsRepository: SessionsRepository.INetworkDatabase,
) : UseCase<SessionsResponse, Unit>() {

    /**
     * params is Unit rather than UseCase.None, so callers must pass Unit.
     */
    override suspend fun run(params: Unit): Either<Failure, SessionsResponse> {
        return sessionsRepository.getFreeSessions()
    }
}
