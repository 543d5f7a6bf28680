/*
 * Registers a push token for the current account: run builds an FcmTokenBody from the token and
 * the stored e-mail and pass, then returns the server's response or a Failure.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.FcmTokenBody
import com.app.features.model.ServerResponse
import com.app.features.repository.AuthRepository
import com.app.features.util.AppPreferences

import javax.inject.Inject

/**
 * Registers the given push token with the backend for the signed-in user.
 */
class SendFcmTokenUseCase @Inject constructor(
    private val authRepository: AuthRepository.INetwork,
) : UseCase<ServerResponse, String>() {

    override suspend fun run(params: String): Either<Failure, ServerResponse> {
        // Both credentials are null when signed out and are sent as they are.
        return authRepository.addFcmToken(FcmTokenBody(params, AppPreferences.email, AppPreferences.pass))
    }
}
