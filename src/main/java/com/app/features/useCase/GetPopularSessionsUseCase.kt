/*
 * Passes the chosen TimeFrameType to the repository and returns its SessionsResponse.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.SessionsResponse
import com.app.features.model.TimeFrameType
import com.app.features.repository.SessionsRepository

import javax.inject.Inject

/**
 * The most listened sessions over a time frame.
 */
class GetPopularSessionsUseCase @Inject constructor(
    private val sessionsRepository: SessionsRepository.INetworkDatabase,
) : UseCase<SessionsResponse, TimeFrameType>() {

    override suspend fun run(params: TimeFrameType): Either<Failure, SessionsResponse> {
        // Each run covers one time frame, so switching frames means running the use case again.
        return sessionsRepository.getPopularSessions(params)
    }
}
