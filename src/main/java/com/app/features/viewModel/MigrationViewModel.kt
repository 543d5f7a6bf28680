package com.app.features.viewModel

import android.content.Context
import com.app.R
import com.app.core.platform.BaseViewModel
import com.app.features.model.MigrationBody
import com.app.features.useCase.FirstTimeMigrationUseCase
import com.app.features.useCase.GetNavDrawerUseCase
import com.app.features.util.AppPreferences
import com.app.features.util.Constants
import com.app.features.util.NavDrawerManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Start-up work of the splash screen: the side menu's entries from the server and, on the first
 * run, the apps the user paid for before (HomeViewModel grants the subscription from them).
 */
@HiltViewModel
class MigrationViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val getNavDrawerUseCase: GetNavDrawerUseCase,
    private val firstTimeMigrationUseCase: FirstTimeMigrationUseCase,
) : BaseViewModel() {

    fun prepareNavDrawer(appName: String, onError: () -> Unit, onSuccess: () -> Unit) {
        getNavDrawerUseCase(appName) {
            it.fold({ failure ->
                handleFailure(failure)
                onError()
            }, { response ->
                NavDrawerManager.navItems.value = response.items
                onSuccess()
            })
        }
    }

    // Runs once per install; a failed call is tried again on the next start.
    fun firstTimeMigration() {
        if (AppPreferences.containsMigrationFirstTime) return
        val email = if (AppPreferences.isUserLogged) AppPreferences.email else null
        firstTimeMigrationUseCase(MigrationBody(email, context.getString(R.string.app_name_server))) {
            it.fold(::handleFailure) { response ->
                Constants.previouslyPaidApps.addAll(response.paidApps)
                AppPreferences.setMigrationFirstTime()
            }
        }
    }
}
