package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.NavDrawerResponse
import com.app.features.repository.AppRepository

import javax.inject.Inject

/**
 * The side menu's entries for the app (params: the app's server name).
 */
class GetNavDrawerUseCase @Inject constructor(
    private val appRepository: AppRepository.INetwork,
) : UseCase<NavDrawerResponse, String>() {

    override suspend fun run(params: String): Either<Failure, NavDrawerResponse> {
        return appRepository.getNavDrawer(params)
    }
}
