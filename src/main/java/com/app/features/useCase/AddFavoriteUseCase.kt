/*
 * Builds the favorite request from the stored credentials and the session id, then lets the
 * repository send it.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.FavoriteBody
import com.app.features.model.SessionsResponse
import com.app.features.repository.SessionsRepository
import com.app.features.util.AppPreferences

import javax.inject.Inject

/**
 * Adds a session (id) to the signed-in user's favorites; returns the favorites.
 */
class AddFavoriteUseCase @Inject constructor(
    private val sessionsRepository: SessionsRepository.INetworkDatabase,
) : UseCase<SessionsResponse, Int>() {

    override suspend fun run(params: Int): Either<Failure, SessionsResponse> {
        // A missing stored e-mail or pass becomes an empty string, so the request is still sent
        // and the server's reply decides the result. For params 7 the body is FavoriteBody(email,
        // pass, 7).
        return sessionsRepository.addFavorite(FavoriteBody(AppPreferences.email ?: "", AppPreferences.pass ?: "", params))
    }
}
