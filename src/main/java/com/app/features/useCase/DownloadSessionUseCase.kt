/*
 * Forwards a session and a progress callback to the repository's download.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.DownloadedSessionItem
import com.app.features.model.SessionItem
import com.app.features.repository.SessionsRepository

import javax.inject.Inject

/**
 * Downloads a session's audio for offline play, reporting progress 0..100.
 */
class DownloadSessionUseCase @Inject constructor(
    private val sessionsRepository: SessionsRepository.INetworkDatabase,
) : UseCase<DownloadedSessionItem, DownloadSessionUseCase.Params>() {

    /**
     * Session and callback travel together because UseCase takes one params. onProgress is a
     * plain, non-suspend function that receives values from 0 to 100, for example 50 at half the
     * file.
     */
    data class Params(val session: SessionItem, val onProgress: (Int) -> Unit)

    override suspend fun run(params: Params): Either<Failure, DownloadedSessionItem> {
        return sessionsRepository.downloadSession(params.session, params.onProgress)
    }
}
