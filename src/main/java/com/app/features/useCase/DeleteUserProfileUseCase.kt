/*
 * Forwards a ready DeleteBody to the account repository.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.DeleteBody
import com.app.features.model.ServerResponse
import com.app.features.repository.AuthRepository

import javax.inject.Inject

/**
 * Deletes the user's account on the server.
 */
class DeleteUserProfileUseCase @Inject constructor(
    private val authRepository: AuthRepository.INetwork,
) : UseCase<ServerResponse, DeleteBody>() {

    override suspend fun run(params: DeleteBody): Either<Failure, ServerResponse> {
        // The raw ServerResponse comes back undecoded. After deletion, AddFcmTokenUseCase with
        // params true can register the device's token for no user.
        return authRepository.deleteUserProfile(params)
    }
}
