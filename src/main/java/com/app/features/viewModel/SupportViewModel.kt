/*
 * Sends a support message to the support use case with the user's e-mail, text and header, plus
 * the app's server name from a string resource. Success is reported through a nullable LiveData
 * flag.
 */
package com.app.features.viewModel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.app.R
import com.app.core.platform.BaseViewModel
import com.app.features.model.SupportBody
import com.app.features.useCase.SendSupportEmailUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

@HiltViewModel
class SupportViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val sendSupportEmailUseCase: SendSupportEmailUseCase,
) : BaseViewModel() {

    // true once a message was sent; the screen sets it back to null after handling it.
    val sendSupportSuccess = MutableLiveData<Boolean?>()

    fun sendSupportEmail(email: String, message: String, header: String) {
        // Only success sets the flag. A failure goes to handleFailure and leaves the flag
        // unchanged, so an observer sees nothing new.
        sendSupportEmailUseCase(SupportBody(email, message, header, context.getString(R.string.app_name_server))) {
            it.fold(::handleFailure) { sendSupportSuccess.value = true }
        }
    }
}
