/*
 * Sends the e-mail, the password and the app's server name (read from a string resource) to the
 * register use case. The response is published as LiveData for the screen to observe. Failures go
 * to BaseViewModel's handleFailure.
 */
package com.app.features.viewModel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.app.R
import com.app.core.platform.BaseViewModel
import com.app.features.model.LoginResponse
import com.app.features.model.RegisterBody
import com.app.features.useCase.RegisterUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Registration with e-mail and password; the screen logs in on success.
 */
@HiltViewModel
class SignUpViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val registerUseCase: RegisterUseCase,
) : BaseViewModel() {

    private val _success = MutableLiveData<LoginResponse>()
    val success: LiveData<LoginResponse> = _success

    fun register(email: String, password: String) {
        // The injected application context reads the resource, so no screen context is held.
        registerUseCase(RegisterBody(email, password, context.getString(R.string.app_name_server))) {
            // Only success sets _success; after a failure the LiveData keeps its previous value.
            it.fold(::handleFailure) { response -> _success.value = response }
        }
    }
}
