/*
 * Logs a user in through a social provider: Params picks which of three repository calls receives
 * the body, and the raw reply is then parsed into a LoginResponse.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.LoginResponse
import com.app.features.model.LoginSocialBody
import com.app.features.repository.AuthRepository
import com.app.features.service.network.util.Parser

import javax.inject.Inject

/**
 * Logs in with a Google, Facebook or Apple account.
 */
class LoginSocialUseCase @Inject constructor(
    private val authRepository: AuthRepository.INetwork,
) : UseCase<LoginResponse, LoginSocialUseCase.Params>() {

    /**
     * Adding a value here makes the when in run fail to compile until the new value gets a branch.
     */
    enum class Provider { Google, Facebook, Apple }

    data class Params(val provider: Provider, val body: LoginSocialBody)

    override suspend fun run(params: Params): Either<Failure, LoginResponse> {
        /**
         * A Failure from the call passes through untouched. A successful reply goes to
         * Parser.parseBody, and its own Either becomes the result.
         */
        return when (params.provider) {
            Provider.Google -> authRepository.loginGoogle(params.body)
            Provider.Facebook -> authRepository.loginFacebook(params.body)
            Provider.Apple -> authRepository.loginApple(params.body)
        }.fold({ Either.Left(it) }, { Parser.parseBody(it, LoginResponse::class.java) })
    }
}
