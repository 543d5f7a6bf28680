/*
 * Updates the server-side achievement-message setting: run sends the SetAchievementBody unchanged
 * through the auth repository and returns the ServerResponse, or the Failure the call produced.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.ServerResponse
import com.app.features.model.SetAchievementBody
import com.app.features.repository.AuthRepository

import javax.inject.Inject

/**
 * Tells the server whether the user gets achievement messages.
 */
class SetAchievementStatusUseCase @Inject constructor(
    private val authRepository: AuthRepository.INetwork,
) : UseCase<ServerResponse, SetAchievementBody>() {

    override suspend fun run(params: SetAchievementBody): Either<Failure, ServerResponse> {
        return authRepository.setAchievementStatus(params)
    }
}
