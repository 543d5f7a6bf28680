/*
 * Redeems a gift code for the stored account: run wraps the code, the signed-in e-mail and this
 * app's server name into a RedeemGiftBody. Of a successful reply it keeps only the message.
 */
package com.app.features.useCase

import android.content.Context

import com.app.R
import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.RedeemGiftBody
import com.app.features.repository.AppRepository
import com.app.features.util.AppPreferences
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

/**
 * Redeems a gift code (params); returns the server's message. A refused code is a ServerFailure.
 */
class RedeemGiftUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val appRepository: AppRepository.INetwork,
) : UseCase<String, String>() {

    override suspend fun run(params: String): Either<Failure, String> {
        // AppPreferences.email is null when no one is signed in, and it is sent as it is.
        return appRepository.redeemGift(
            RedeemGiftBody(params, AppPreferences.email, context.getString(R.string.app_name_server))
        ).fold({ Either.Left(it) }, { Either.Right(it.message) })
    }
}
