/*
 * Forwards an AddSecondsBody to the repository and returns its typed reply.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.AddSecondsBody
import com.app.features.model.AddUserSecondsListenResponse
import com.app.features.repository.SessionsRepository

import javax.inject.Inject

/**
 * Adds listened seconds to the user's total on the server.
 */
class AddUserSecondsListenUseCase @Inject constructor(
    private val sessionsRepository: SessionsRepository.INetworkDatabase,
) : UseCase<AddUserSecondsListenResponse, AddSecondsBody>() {

    override suspend fun run(params: AddSecondsBody): Either<Failure, AddUserSecondsListenResponse> {
        // AddOfflineSecondsUseCase queues the same AddSecondsBody type, so a body that fails here
        // can be queued as it is.
        return sessionsRepository.addUserSecondsListen(params)
    }
}
