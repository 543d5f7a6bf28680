/*
 * Reports a featured-card interaction: Params holds the session id and the interaction type. run
 * joins them with the stored credentials into a FeaturedInteractionBody and sends it through the
 * sessions repository.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.FeaturedInteractionBody
import com.app.features.model.InteractionType
import com.app.features.model.MessageResponse
import com.app.features.repository.SessionsRepository
import com.app.features.util.AppPreferences

import javax.inject.Inject

/**
 * Records that the signed-in user played or dismissed a featured card.
 */
class SetFeaturedInteractionUseCase @Inject constructor(
    private val sessionsRepository: SessionsRepository.INetworkDatabase,
) : UseCase<MessageResponse, SetFeaturedInteractionUseCase.Params>() {

    data class Params(val sessionId: Int, val interactionType: InteractionType)

    override suspend fun run(params: Params): Either<Failure, MessageResponse> {
        /**
         * Null credentials of a signed-out user go out as empty strings, and the MessageResponse
         * or Failure is returned as is.
         */
        return sessionsRepository.setFeaturedInteraction(
            FeaturedInteractionBody(AppPreferences.email ?: "", AppPreferences.pass ?: "", params.sessionId, params.interactionType)
        )
    }
}
