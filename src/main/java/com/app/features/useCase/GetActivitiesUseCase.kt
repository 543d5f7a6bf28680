package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.ActivitiesBody
import com.app.features.model.ActivitySessionItem
import com.app.features.repository.SessionsRepository
import com.app.features.util.AppPreferences

import javax.inject.Inject

/**
 * One page (params, from 0) of the signed-in user's activity, newest first; the first page also
 * holds the listens kept on the device that are not synced yet.
 */
class GetActivitiesUseCase @Inject constructor(
    private val sessionsRepository: SessionsRepository.INetworkDatabase,
) : UseCase<List<ActivitySessionItem>, Int>() {

    companion object {
        const val PAGE_SIZE = 20
    }

    override suspend fun run(params: Int): Either<Failure, List<ActivitySessionItem>> {
        return sessionsRepository.getActivities(ActivitiesBody(AppPreferences.email ?: "", AppPreferences.pass ?: "", params, PAGE_SIZE))
    }
}
