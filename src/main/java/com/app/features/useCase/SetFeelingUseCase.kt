/*
 * Sends the chosen feeling: run packs the stored e-mail and pass, this app's server name and the
 * FeelingTag into a SetFeelingBody. The sessions repository answers with the suggested sessions.
 */
package com.app.features.useCase

import android.content.Context

import com.app.R
import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.FeelingTag
import com.app.features.model.SessionsResponse
import com.app.features.model.SetFeelingBody
import com.app.features.repository.SessionsRepository
import com.app.features.util.AppPreferences
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

/**
 * Stores the signed-in user's feeling; returns the sessions suggested for it.
 */
class SetFeelingUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val sessionsRepository: SessionsRepository.INetworkDatabase,
) : UseCase<SessionsResponse, FeelingTag>() {

    /**
     * A getter, so the string resource is read on every call instead of once at construction.
     */
    private val appName get() = context.getString(R.string.app_name_server)

    override suspend fun run(params: FeelingTag): Either<Failure, SessionsResponse> {
        // Null credentials become empty strings.
        return sessionsRepository.setFeeling(SetFeelingBody(AppPreferences.email ?: "", AppPreferences.pass ?: "", appName, params))
    }
}
