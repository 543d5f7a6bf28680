/*
 * Drives a home screen by firing several independent use-case calls whose callbacks push results
 * into public MutableStateFlows and record each tracked call's outcome in homeApiStatus. After
 * every tracked callback, checkApiStatus recomputes isLoading, which stays true until the popular,
 * featured and feeling calls have each reached Success or Failed. getFailedCalls re-runs only the
 * calls marked Failed. Feeling selection and featured interactions post changes and then refresh
 * the affected lists. When no user is logged in, these calls are skipped or, for feeling, counted
 * as finished.
 */
package com.app.features.viewModel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.app.core.exception.Failure
import com.app.core.interactor.UseCase
import com.app.core.platform.BaseViewModel
import com.app.core.platform.NetworkHandler
import com.app.features.model.CategoryItem
import com.app.features.model.FeaturedNewSession
import com.app.features.model.FeelingTag
import com.app.features.model.InteractionType
import com.app.features.model.SessionItem
import com.app.features.model.TimeFrameType
import com.app.features.useCase.GetFeaturedNewSessionsUseCase
import com.app.features.useCase.GetFeelingUseCase
import com.app.features.useCase.GetFreeSessionsUseCase
import com.app.features.useCase.GetPopularCategoriesUseCase
import com.app.features.useCase.GetPopularSessionsUseCase
import com.app.features.useCase.SetFeaturedInteractionUseCase
import com.app.features.useCase.SetFeelingUseCase
import com.app.features.util.AppPreferences
import com.app.features.util.Constants
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val networkHandler: NetworkHandler,
    private val getPopularSessionsUseCase: GetPopularSessionsUseCase,
    private val getPopularCategoriesUseCase: GetPopularCategoriesUseCase,
    private val getFeaturedNewSessionsUseCase: GetFeaturedNewSessionsUseCase,
    private val setFeaturedInteractionUseCase: SetFeaturedInteractionUseCase,
    private val getFeelingUseCase: GetFeelingUseCase,
    private val setFeelingUseCase: SetFeelingUseCase,
    private val getFreeSessionsUseCase: GetFreeSessionsUseCase
) : BaseViewModel() {

    /**
     * Each callback replaces this snapshot with a copy that changes only its own field, so results
     * arriving in any order keep the others' outcomes.
     */
    data class HomeApiStatus(
        val popularSessionsSuccess: Status = Status.Initial,
        val featuredNewSessionsSuccess: Status = Status.Initial,
        val feelingSuccess: Status = Status.Initial,
        val freeSessionSuccess: Status = Status.Initial,
    ) {
        /**
         * checkApiStatus reads only this list, so freeSessionSuccess is recorded and retried but
         * never holds isLoading open.
         */
        val values
            get() = listOf(
                popularSessionsSuccess,
                featuredNewSessionsSuccess,
                feelingSuccess,
            )
    }

    /**
     * value is true once a call has finished, whether it succeeded or failed; only Initial counts
     * as pending.
     */
    enum class Status(val value: Boolean) {
        Initial(false), Success(true), Failed(true)
    }

    val popularSessions = MutableStateFlow(emptyList<SessionItem>())
    val freeSession = MutableStateFlow(emptyList<SessionItem>())
    val popularCategories = MutableStateFlow(emptyList<CategoryItem>())
    val featuredNewSessions = MutableStateFlow(emptyList<FeaturedNewSession>())
    /**
     * Starts as None and is overwritten by a getFeeling response or by selectFeeling.
     */
    val feeling = MutableStateFlow(FeelingTag.None)
    val suggestedSessions = MutableStateFlow(emptyList<SessionItem>())

    /**
     * Starts true so loading shows before the first callback; when offline, getHomeData returns
     * early and leaves it unchanged.
     */
    val isLoading = MutableStateFlow(true)

    /**
     * Read by getPopularSessions at call time; setTimeFrame only changes the value and starts no
     * reload.
     */
    var topSessionsFilter = MutableStateFlow(TimeFrameType.Week)
    /**
     * Held in Compose snapshot state, so composables that read it recompose when it changes.
     */
    var oldFilter by mutableStateOf<TimeFrameType?>(null)

    val homeApiStatus = MutableStateFlow(HomeApiStatus())

    val hasInternet = MutableStateFlow(true)

    init {
        checkSubscriptionAfterUpdate()
        getHomeData()
    }

    fun getHomeData() {
        // When offline, only hasInternet changes; the statuses and lists keep their previous
        // values.
        if (!networkHandler.isConnected) {
            hasInternet.value = false
            return
        }

        hasInternet.value = true
        isLoading.value = true
        // A new load starts every tracked call from Initial again.
        homeApiStatus.value = HomeApiStatus()

        // The calls are launched back to back. Popular categories is not tracked in homeApiStatus,
        // so its failure neither delays loading nor gets retried.
        getPopularSessions()
        getFreeSessions()
        getFeaturedNewSessions()
        getFeeling()
        getPopularCategories()
    }

    /**
     * Posts the current feeling again to refresh suggestedSessions; does nothing when no user is
     * logged in.
     */
    fun reloadSuggestedSessions() {
        setFeeling()
    }

    /**
     * Failed already counts as finished in checkApiStatus, so these retries do not set isLoading
     * back to true.
     */
    fun getFailedCalls() {
        if (homeApiStatus.value.featuredNewSessionsSuccess == Status.Failed)
            getFeaturedNewSessions()

        if (homeApiStatus.value.popularSessionsSuccess == Status.Failed) getPopularSessions()

        if (homeApiStatus.value.freeSessionSuccess == Status.Failed) getFreeSessions()

        if (homeApiStatus.value.feelingSuccess == Status.Failed) getFeeling()
    }

    // Loading goes on until every tracked call has finished, successfully or not
    fun checkApiStatus() {
        // Example: popular Success, featured Failed, feeling Initial gives any = true, so loading
        // stays on; once feeling turns Failed, all three are true and loading ends.
        isLoading.value = if (homeApiStatus.value.values.any { !it.value }) {
            true
        } else {
            false
        }
    }

    fun selectFeeling(feeling: FeelingTag) {
        // Choosing the feeling already selected posts nothing.
        if (feeling != this.feeling.value) {
            this.feeling.value = feeling
            setFeeling()
        }
    }

    /**
     * Played and dismissed differ only in the InteractionType passed along.
     */
    fun featuredSessionPlayed(session: FeaturedNewSession) {
        setFeaturedInteraction(session.featuredId, InteractionType.Interacted)
    }

    fun featuredSessionDismissed(session: FeaturedNewSession) {
        setFeaturedInteraction(
            session.featuredId,
            interactionType = InteractionType.Dismissed
        )
    }

    fun setTimeFrame(timeFrame: TimeFrameType) {
        topSessionsFilter.value = timeFrame
    }

    // UseCases
    fun getPopularSessions() {
        // The filter value is taken now, so a later setTimeFrame needs another call to take
        // effect.
        getPopularSessionsUseCase(topSessionsFilter.value) {
            it.fold({ failure ->
                logFailure(failure)
                homeApiStatus.value = homeApiStatus.value.copy(popularSessionsSuccess = Status.Failed)
                checkApiStatus()
            }, { response ->
                popularSessions.value = response.sessions
                homeApiStatus.value = homeApiStatus.value.copy(popularSessionsSuccess = Status.Success)
                checkApiStatus()
            })
        }
    }

    fun getFreeSessions() {
        getFreeSessionsUseCase(Unit) {
            it.fold({ failure ->
                logFailure(failure)
                homeApiStatus.value = homeApiStatus.value.copy(freeSessionSuccess = Status.Failed)
                checkApiStatus()
            }, { response ->
                freeSession.value = response.sessions
                homeApiStatus.value = homeApiStatus.value.copy(freeSessionSuccess = Status.Success)
                checkApiStatus()
            })
        }
    }

    private fun getPopularCategories() {
        // No status is recorded here, so this result never affects isLoading or getFailedCalls.
        getPopularCategoriesUseCase(UseCase.None()) {
            it.fold({ failure ->
                logFailure(failure)
            }, { response ->
                popularCategories.value = response.categories
            })
        }
    }

    private fun getFeaturedNewSessions() {
        // Sends the stored email only for a logged-in user; otherwise the use case receives null.
        val email = if (AppPreferences.isUserLogged)
            AppPreferences.email
        else null
        getFeaturedNewSessionsUseCase(email) {
            it.fold({ failure ->
                logFailure(failure)
                homeApiStatus.value = homeApiStatus.value.copy(featuredNewSessionsSuccess = Status.Failed)
                checkApiStatus()
            }, { response ->
                featuredNewSessions.value = response.sessions
                homeApiStatus.value = homeApiStatus.value.copy(featuredNewSessionsSuccess = Status.Success)
                checkApiStatus()
            })
        }
    }

    private fun setFeaturedInteraction(featuredId: Int, interactionType: InteractionType) {
        // Calling setFeatureInteraction related methods only in case of user is logged in
        if (!AppPreferences.isUserLogged) return

        setFeaturedInteractionUseCase(
            SetFeaturedInteractionUseCase.Params(
                sessionId = featuredId,
                interactionType = interactionType
            )
        ) {
            it.fold({ failure ->
                logFailure(failure)
            }, {
                // After a successful interaction, the featured list is fetched again, which also
                // rewrites featuredNewSessionsSuccess and re-runs checkApiStatus.
                getFeaturedNewSessions()
            })
        }
    }

    private fun getFeeling() {
        // Calling feeling related methods only in case of user is logged in
        if (!AppPreferences.isUserLogged) {
            // A logged-out user has no feeling to fetch, so the call is marked Success; otherwise
            // isLoading would stay true forever.
            homeApiStatus.value = homeApiStatus.value.copy(feelingSuccess = Status.Success)
            checkApiStatus()
            return
        }

        getFeelingUseCase(UseCase.None()) {
            it.fold({ failure ->
                logFailure(failure)
                homeApiStatus.value = homeApiStatus.value.copy(feelingSuccess = Status.Failed)
                checkApiStatus()
            }, { response ->
                feeling.value = response.feeling
                suggestedSessions.value = response.sessions
                homeApiStatus.value = homeApiStatus.value.copy(feelingSuccess = Status.Success)
                checkApiStatus()
            })
        }
    }

    private fun setFeeling() {
        // Calling set feeling related methods only in case of user is logged in
        if (!AppPreferences.isUserLogged) return

        // Posts feeling.value, which selectFeeling has already updated. On failure the new feeling
        // stays selected while suggestedSessions keeps the old list.
        setFeelingUseCase(feeling.value) {
            it.fold({ failure ->
                logFailure(failure)
            }, { response ->
                suggestedSessions.value = response.sessions
            })
        }
    }

    private fun logFailure(error: Failure) {
        // Only server failures are reported; other failures are dropped without a trace.
        if (error is Failure.ServerFailure) {
            FirebaseCrashlytics.getInstance().log(error.code.toString())
            FirebaseCrashlytics.getInstance().log(error.message.toString())
            // recordException sends a non-fatal report that carries the code and message logged
            // just above.
            FirebaseCrashlytics.getInstance().recordException(Exception())
        }
    }


    private fun checkSubscriptionAfterUpdate() {
        // Runs from init before any data loads. When the constant list contains this entry and the
        // containsMigrationFirstTime flag is set, the user is marked as subscribed.
        if (Constants.previouslyPaidApps.contains("harmony") && AppPreferences.containsMigrationFirstTime) {
            AppPreferences.userSubscribed = true
        }
    }
}
