package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.repository.SessionsRepository

import javax.inject.Inject

/**
 * The first sync at start: the server's catalogue replaces the local one.
 */
class InitalServerSyncUseCase @Inject constructor(
    private val sessionsRepository: SessionsRepository.INetworkDatabase,
) : UseCase<Unit, UseCase.None>() {

    override suspend fun run(params: UseCase.None): Either<Failure, Unit> {
        return sessionsRepository.syncCatalogue()
    }
}
