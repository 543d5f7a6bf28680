/*
 * Writes one listen into the activity log through the sessions repository. run passes the
 * ActivitySessionItem as given and returns the repository's Either, with Unit on success and a
 * Failure otherwise.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.ActivitySessionItem
import com.app.features.repository.SessionsRepository

import javax.inject.Inject

/**
 * Adds a listen to the local activity log.
 */
class InsertSessionInActivityUseCase @Inject constructor(
    private val sessionsRepository: SessionsRepository.INetworkDatabase,
) : UseCase<Unit, ActivitySessionItem>() {

    override suspend fun run(params: ActivitySessionItem): Either<Failure, Unit> {
        return sessionsRepository.insertActivity(params)
    }
}
