/*
 * Creates an account: the RegisterBody goes to the auth repository and any Failure is returned
 * unchanged. A successful raw reply is parsed with Parser.parseBody into the same LoginResponse
 * type that login uses.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.LoginResponse
import com.app.features.model.RegisterBody
import com.app.features.repository.AuthRepository
import com.app.features.service.network.util.Parser

import javax.inject.Inject

/**
 * Creates an account; the server refuses an e-mail already registered.
 */
class RegisterUseCase @Inject constructor(
    private val authRepository: AuthRepository.INetwork,
) : UseCase<LoginResponse, RegisterBody>() {

    override suspend fun run(params: RegisterBody): Either<Failure, LoginResponse> {
        return authRepository.register(params).fold({ Either.Left(it) }, { Parser.parseBody(it, LoginResponse::class.java) })
    }
}
