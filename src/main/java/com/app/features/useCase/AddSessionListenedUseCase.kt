/*
 * Wraps the repository call that reports a listen, taking the session id and its body together.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.AddSessionBody
import com.app.features.model.AddUserSessionResponse
import com.app.features.repository.SessionsRepository

import javax.inject.Inject

/**
 * Records one listen of a session on the server.
 */
class AddSessionListenedUseCase @Inject constructor(
    private val sessionsRepository: SessionsRepository.INetworkDatabase,
) : UseCase<AddUserSessionResponse, AddSessionListenedUseCase.Params>() {

    /**
     * Both values travel in one object because UseCase takes a single params. They match the path
     * argument and the body argument of the listened endpoint.
     */
    data class Params(val body: AddSessionBody, val sessionId: Int)

    override suspend fun run(params: Params): Either<Failure, AddUserSessionResponse> {
        return sessionsRepository.addSessionListened(params.sessionId, params.body)
    }
}
