/*
 * Removes a downloaded session by passing its SessionItem to the sessions repository's
 * removeDownload and returning that Either unchanged: Unit when it succeeds, the repository's
 * Failure when it does not.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.SessionItem
import com.app.features.repository.SessionsRepository

import javax.inject.Inject

/**
 * Deletes a downloaded session's audio and its record.
 */
class RemoveDownloadUseCase @Inject constructor(
    private val sessionsRepository: SessionsRepository.INetworkDatabase,
) : UseCase<Unit, SessionItem>() {

    override suspend fun run(params: SessionItem): Either<Failure, Unit> {
        return sessionsRepository.removeDownload(params)
    }
}
