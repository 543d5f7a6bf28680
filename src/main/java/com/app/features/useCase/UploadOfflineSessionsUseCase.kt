package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.repository.SessionsRepository

import javax.inject.Inject

/**
 * Uploads the listens and seconds queued while they could not be sent.
 */
class UploadOfflineSessionsUseCase @Inject constructor(
    private val sessionsRepository: SessionsRepository.INetworkDatabase,
) : UseCase<Unit, UseCase.None>() {

    override suspend fun run(params: UseCase.None): Either<Failure, Unit> {
        return sessionsRepository.uploadOfflineSessionsAndSeconds()
    }
}
