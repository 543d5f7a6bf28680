/*
 * Requests a password reset and decodes the reply into a MessageResponse.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.ForgotPasswordBody
import com.app.features.model.MessageResponse
import com.app.features.repository.AuthRepository
import com.app.features.service.network.util.Parser

import javax.inject.Inject

/**
 * Asks the server to send a password reset e-mail.
 */
class ForgotPasswordUseCase @Inject constructor(
    private val authRepository: AuthRepository.INetwork,
) : UseCase<MessageResponse, ForgotPasswordBody>() {

    override suspend fun run(params: ForgotPasswordBody): Either<Failure, MessageResponse> {
        // The repository returns the raw envelope. A Left passes through unchanged, a Right is
        // decoded with Parser.parseBody, and a payload that is not MessageResponse JSON becomes
        // ServerError.
        return authRepository.forgotPassword(params).fold({ Either.Left(it) }, { Parser.parseBody(it, MessageResponse::class.java) })
    }
}
