package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.FeaturedNewSessionsResponse
import com.app.features.repository.SessionsRepository

import javax.inject.Inject

/**
 * The featured and new session cards; params is the user's e-mail, null for a guest.
 */
class GetFeaturedNewSessionsUseCase @Inject constructor(
    private val sessionsRepository: SessionsRepository.INetworkDatabase,
) : UseCase<FeaturedNewSessionsResponse, String?>() {

    override suspend fun run(params: String?): Either<Failure, FeaturedNewSessionsResponse> {
        return sessionsRepository.getFeaturedNewSessions(params)
    }
}
