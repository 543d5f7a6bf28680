package com.app.features.view.activity

import com.app.core.interactor.UseCase
import com.app.core.platform.BaseViewModel
import com.app.features.useCase.InitalServerSyncUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * StartActivity's view model: at start the server's catalogue is synced into the local database.
 */
@HiltViewModel
class StartViewModel @Inject constructor(
    private val initalServerSyncUseCase: InitalServerSyncUseCase,
) : BaseViewModel() {

    fun initLogin() {
        initalServerSyncUseCase(UseCase.None()) { it.fold(::handleFailure) {} }
    }
}
