/*
 * Logs in with e-mail and password: the LoginBody goes to the auth repository and a Failure is
 * returned as is. A successful raw reply is parsed by Parser.parseBody into a LoginResponse, and
 * that Either is returned.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.LoginBody
import com.app.features.model.LoginResponse
import com.app.features.repository.AuthRepository
import com.app.features.service.network.util.Parser

import javax.inject.Inject

/**
 * Logs in with e-mail and password.
 */
class LoginUseCase @Inject constructor(
    private val authRepository: AuthRepository.INetwork,
) : UseCase<LoginResponse, LoginBody>() {

    override suspend fun run(params: LoginBody): Either<Failure, LoginResponse> {
        return authRepository.login(params).fold({ Either.Left(it) }, { Parser.parseBody(it, LoginResponse::class.java) })
    }
}
