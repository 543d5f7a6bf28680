/*
 * Sends a support message: run passes the SupportBody unchanged to the app repository's
 * sendSupportEmail and returns its Either, a MessageResponse on success or the Failure it reports.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.MessageResponse
import com.app.features.model.SupportBody
import com.app.features.repository.AppRepository

import javax.inject.Inject

/**
 * Sends a support message.
 */
class SendSupportEmailUseCase @Inject constructor(
    private val appRepository: AppRepository.INetwork,
) : UseCase<MessageResponse, SupportBody>() {

    override suspend fun run(params: SupportBody): Either<Failure, MessageResponse> {
        return appRepository.sendSupportEmail(params)
    }
}
