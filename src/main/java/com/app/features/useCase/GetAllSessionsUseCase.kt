/*
 * Returns the stored categories with their sessions and takes no input.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.CategoryDbItem
import com.app.features.repository.SessionsRepository

import javax.inject.Inject

/**
 * The catalogue kept in the local database: categories with their sessions.
 */
class GetAllSessionsUseCase @Inject constructor(
    private val sessionsRepository: SessionsRepository.INetworkDatabase,
) : UseCase<List<CategoryDbItem>, UseCase.None>() {

    override suspend fun run(params: UseCase.None): Either<Failure, List<CategoryDbItem>> {
        // UseCase.None is only a placeholder params. The list reflects whatever catalogue the
        // database holds at the time of the call.
        return sessionsRepository.getAllSessions()
    }
}
