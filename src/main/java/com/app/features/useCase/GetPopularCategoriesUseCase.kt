/*
 * Asks the repository for the popular categories and takes no input.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.CategoriesResponse
import com.app.features.repository.SessionsRepository

import javax.inject.Inject

/**
 * The categories ordered by how much their sessions are listened to.
 */
class GetPopularCategoriesUseCase @Inject constructor(
    private val sessionsRepository: SessionsRepository.INetworkDatabase,
) : UseCase<CategoriesResponse, UseCase.None>() {

    override suspend fun run(params: UseCase.None): Either<Failure, CategoriesResponse> {
        // The repository's Either is returned as it is, so a Failure reaches the caller unchanged.
        return sessionsRepository.getPopularCategories()
    }
}
