/*
 * Sends a MigrationBody to the app repository and returns its MigrationResponse.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.MigrationBody
import com.app.features.model.MigrationResponse
import com.app.features.repository.AppRepository

import javax.inject.Inject

/**
 * The apps the user paid for before, from the server.
 */
class FirstTimeMigrationUseCase @Inject constructor(
    private val appRepository: AppRepository.INetwork,
) : UseCase<MigrationResponse, MigrationBody>() {

    override suspend fun run(params: MigrationBody): Either<Failure, MigrationResponse> {
        // Any Failure from the repository is returned as it is, so the caller must handle network
        // and server errors itself.
        return appRepository.firstTimeMigration(params)
    }
}
