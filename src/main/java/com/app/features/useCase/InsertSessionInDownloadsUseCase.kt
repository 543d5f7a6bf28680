/*
 * Stores a downloaded-session record: run passes the DownloadedSessionItem unchanged to the
 * sessions repository's insertDownload and returns its Either, with Unit on success or the
 * repository's Failure.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.DownloadedSessionItem
import com.app.features.repository.SessionsRepository

import javax.inject.Inject

/**
 * Records a downloaded session in the local database.
 */
class InsertSessionInDownloadsUseCase @Inject constructor(
    private val sessionsRepository: SessionsRepository.INetworkDatabase,
) : UseCase<Unit, DownloadedSessionItem>() {

    override suspend fun run(params: DownloadedSessionItem): Either<Failure, Unit> {
        return sessionsRepository.insertDownload(params)
    }
}
