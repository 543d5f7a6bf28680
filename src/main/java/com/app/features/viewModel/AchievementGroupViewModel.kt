/*
 * Fetches the user's profile with the stored e-mail and password and splits the reply: the
 * activity counters go into the repository, and the achievement groups go into achievements. The
 * messages switch is local Compose state, seeded inverted from AppPreferences.ignoreAchievements
 * (true there starts it false). setMessagesEnabled changes only that state, and
 * setAchievementStatus only tells the server; neither writes AppPreferences. Failures from either
 * use case go to handleFailure.
 */
package com.app.features.viewModel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.app.core.platform.BaseViewModel
import com.app.features.model.AchievementGroupItem
import com.app.features.model.LoginBody
import com.app.features.model.SetAchievementBody
import com.app.features.repository.AchievementRepository
import com.app.features.useCase.GetUserProfileUseCase
import com.app.features.useCase.SetAchievementStatusUseCase
import com.app.features.useCase.UserAchievementActivity
import com.app.features.util.AppPreferences
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The user's listening counters and achievement groups, and the achievement-messages switch.
 */
@HiltViewModel
class AchievementGroupViewModel @Inject constructor(
    private val getUserProfileUseCase: GetUserProfileUseCase,
    private val setAchievementStatusUseCase: SetAchievementStatusUseCase,
    private val achievementRepository: AchievementRepository.ILocal,
) : BaseViewModel() {

    // Backs isMessagesEnabled; a var of that name would clash with setMessagesEnabled on the JVM.
    private var messagesEnabledState by mutableStateOf(!AppPreferences.ignoreAchievements)
    val isMessagesEnabled: Boolean get() = messagesEnabledState

    /**
     * Read straight from the repository, so it changes when getUserProfile stores new counters
     * there.
     */
    val userActivity: StateFlow<UserAchievementActivity?> = achievementRepository.userActivity

    private val _achievements = MutableStateFlow<List<AchievementGroupItem>>(emptyList())
    val achievements: StateFlow<List<AchievementGroupItem>> = _achievements

    fun setMessagesEnabled(enabled: Boolean) {
        messagesEnabledState = enabled
    }

    /** Tells the server whether the user gets achievement messages. */
    fun setAchievementStatus(appName: String, enabled: Boolean) {
        // Missing credentials are sent as empty strings instead of skipping the call, and a
        // success needs no action.
        setAchievementStatusUseCase(SetAchievementBody(AppPreferences.email ?: "", AppPreferences.pass ?: "", appName, enabled)) {
            it.fold(::handleFailure) {}
        }
    }

    fun getUserProfile(appName: String) {
        getUserProfileUseCase(LoginBody(AppPreferences.email ?: "", AppPreferences.pass ?: "", appName)) {
            // A reply whose value is null leaves both the stored counters and the achievements
            // list as they were.
            it.fold(::handleFailure) { profile ->
                profile.value?.let { response ->
                    achievementRepository.setUserActivity(response.userActivity)
                    _achievements.value = response.achievementGroups
                }
            }
        }
    }
}
