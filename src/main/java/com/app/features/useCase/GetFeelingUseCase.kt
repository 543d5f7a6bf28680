/*
 * Builds a LoginBody from the stored credentials and the app's server name, then asks the
 * repository for the user's feeling.
 */
package com.app.features.useCase

import android.content.Context

import com.app.R
import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.FeelingResponse
import com.app.features.model.LoginBody
import com.app.features.repository.SessionsRepository
import com.app.features.util.AppPreferences
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

/**
 * The signed-in user's feeling and the sessions suggested for it.
 */
class GetFeelingUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val sessionsRepository: SessionsRepository.INetworkDatabase,
) : UseCase<FeelingResponse, UseCase.None>() {

    /**
     * As a getter, it reads the string resource on each access rather than once. The server uses
     * the value to tell which app is asking.
     */
    private val appName get() = context.getString(R.string.app_name_server)

    override suspend fun run(params: UseCase.None): Either<Failure, FeelingResponse> {
        // A missing e-mail or pass becomes an empty string, so the request is still sent and any
        // rejection comes back as a Failure from the repository.
        return sessionsRepository.getFeeling(LoginBody(AppPreferences.email ?: "", AppPreferences.pass ?: "", appName))
    }
}
