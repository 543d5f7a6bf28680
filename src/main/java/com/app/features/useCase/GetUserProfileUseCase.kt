/*
 * Forwards a LoginBody to the account repository to get the profile.
 */
package com.app.features.useCase

import androidx.lifecycle.LiveData

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.GetUserProfileResponse
import com.app.features.model.LoginBody
import com.app.features.repository.AuthRepository

import javax.inject.Inject

/**
 * The user's profile: listening counters and achievement groups.
 */
class GetUserProfileUseCase @Inject constructor(
    private val authRepository: AuthRepository.INetwork,
) : UseCase<LiveData<GetUserProfileResponse>, LoginBody>() {

    override suspend fun run(params: LoginBody): Either<Failure, LiveData<GetUserProfileResponse>> {
        // The result is LiveData, so the caller observes it to get the profile rather than reading
        // a value once.
        return authRepository.getUserProfile(params)
    }
}
