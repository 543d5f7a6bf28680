package com.app.features.viewModel

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.app.core.exception.Failure
import com.app.core.platform.BaseViewModel
import com.app.core.platform.NetworkHandler
import com.app.features.model.ForgotPasswordBody
import com.app.features.model.LoginBody
import com.app.features.model.LoginResponse
import com.app.features.model.LoginSocialBody
import com.app.features.useCase.AddFcmTokenUseCase
import com.app.features.useCase.ForgotPasswordUseCase
import com.app.features.useCase.LoginSocialUseCase
import com.app.features.useCase.LoginUseCase
import com.app.features.useCase.SendFcmTokenUseCase
import com.app.features.util.AppPreferences
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * E-mail, social and automatic log-in, password reset and push-token registration. A successful
 * log-in stores the credentials in AppPreferences and registers the push token for the user.
 */
@HiltViewModel
class LoginViewModel @Inject constructor(
    val netowrkHandler: NetworkHandler,
    private val loginUseCase: LoginUseCase,
    private val loginSocialUseCase: LoginSocialUseCase,
    private val forgotPasswordUseCase: ForgotPasswordUseCase,
    private val addFcmTokenUseCase: AddFcmTokenUseCase,
    private val sendFcmTokenUseCase: SendFcmTokenUseCase,
) : BaseViewModel() {

    // Set after a successful e-mail log-in; StartActivity then opens MainActivity.
    private val _loginResponse = MutableLiveData<LoginResponse?>()
    val loginResponse: LiveData<LoginResponse?> = _loginResponse

    /**
     * An automatic log-in the server refuses (e.g. a changed password) also forgets the stored
     * credentials, so the user is asked to log in again.
     */
    fun login(email: String, pass: String, isAutoLogin: Boolean = false, appName: String) {
        loginUseCase(LoginBody(email, pass, appName)) {
            it.fold({ failure ->
                if (isAutoLogin && failure is Failure.ServerFailure) AppPreferences.clearUserCredentials()
                handleFailure(failure)
            }, { response ->
                saveUser(response, pass)
                _loginResponse.value = response
            })
        }
    }

    fun loginGoogle(socialId: String, token: String, email: String?, appName: String, onDone: (Failure?) -> Unit) =
        loginSocial(LoginSocialUseCase.Provider.Google, LoginSocialBody(socialId, token, email, appName), onDone)

    fun loginFacebook(socialId: String, token: String, email: String?, appName: String, onDone: (Failure?) -> Unit) =
        loginSocial(LoginSocialUseCase.Provider.Facebook, LoginSocialBody(socialId, token, email, appName), onDone)

    fun loginApple(socialId: String, token: String, email: String?, appName: String, onDone: (Failure?) -> Unit) =
        loginSocial(LoginSocialUseCase.Provider.Apple, LoginSocialBody(socialId, token, email, appName), onDone)

    // The server's reply carries the account's secret, sent as the password from then on.
    private fun loginSocial(provider: LoginSocialUseCase.Provider, body: LoginSocialBody, onDone: (Failure?) -> Unit) {
        loginSocialUseCase(LoginSocialUseCase.Params(provider, body)) {
            it.fold({ failure -> onDone(failure) }, { response ->
                saveUser(response, response.password.orEmpty())
                onDone(null)
            })
        }
    }

    private fun saveUser(response: LoginResponse, pass: String) {
        AppPreferences.email = response.email
        AppPreferences.pass = pass
        AppPreferences.userId = response.userId.toString()
        AppPreferences.isUserLogged = true
        addFcmTokenUseCase(false)
    }

    fun forgotPassword(email: String, appName: String, onSuccess: () -> Unit, onFailure: (Failure) -> Unit) {
        forgotPasswordUseCase(ForgotPasswordBody(email, appName)) { it.fold(onFailure) { onSuccess() } }
    }

    fun sendFcmToken(context: Context, token: String) {
        sendFcmTokenUseCase(token)
    }

    fun registerFcmToken(token: String, activity: Activity) {
        sendFcmToken(activity, token)
    }

    /** Continuing as a guest: the device's push token is registered with no user, then onDone runs. */
    fun handleHasPurchaseSubscription(onDone: () -> Unit) {
        addFcmTokenUseCase(true) { onDone() }
    }
}
