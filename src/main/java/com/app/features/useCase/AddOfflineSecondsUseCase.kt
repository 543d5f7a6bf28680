package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.AddSecondsBody
import com.app.features.repository.SessionsRepository

import javax.inject.Inject

/**
 * Queues listened seconds that could not be sent, for a later upload.
 */
class AddOfflineSecondsUseCase @Inject constructor(
    private val sessionsRepository: SessionsRepository.INetworkDatabase,
) : UseCase<Unit, AddSecondsBody>() {

    override suspend fun run(params: AddSecondsBody): Either<Failure, Unit> {
        return sessionsRepository.addOfflineSeconds(params)
    }
}
