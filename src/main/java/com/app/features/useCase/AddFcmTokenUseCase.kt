package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.FcmTokenBody
import com.app.features.model.ServerResponse
import com.app.features.repository.AuthRepository
import com.app.features.util.AppPreferences
import com.google.firebase.messaging.FirebaseMessaging

import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Registers this device's push token with the backend: for the signed-in user, or with no user when
 * params (asGuest) is true, e.g. after sign-out or account deletion.
 */
class AddFcmTokenUseCase @Inject constructor(
    private val authRepository: AuthRepository.INetwork,
) : UseCase<ServerResponse, Boolean>() {

    override suspend fun run(params: Boolean): Either<Failure, ServerResponse> {
        val token = suspendCoroutine<String> { continuation ->
            FirebaseMessaging.getInstance().token.addOnSuccessListener { continuation.resume(it) }
        }
        return authRepository.addFcmToken(
            if (params) FcmTokenBody(token, null, null) else FcmTokenBody(token, AppPreferences.email, AppPreferences.pass)
        )
    }
}
