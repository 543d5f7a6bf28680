/*
 * Overwrites the stored listened seconds: updateUserActivity gets a lambda that copies the record
 * with only seconds replaced, so 900 with params 1200 becomes 1200. run returns Right unless that
 * call throws.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.repository.AchievementRepository

import javax.inject.Inject

/**
 * Sets the shown listened seconds to the total the server reported.
 */
class UpdateUserAchievementSecondsListenedUseCase @Inject constructor(
    private val achievementRepository: AchievementRepository.ILocal,
) : UseCase<Unit, Int>() {

    override suspend fun run(params: Int): Either<Failure, Unit> {
        return Either.Right(achievementRepository.updateUserActivity { it.copy(seconds = params) })
    }
}
