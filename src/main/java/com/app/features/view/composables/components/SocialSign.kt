/*
 * Offers three provider buttons inside a column 65% as wide as its parent. Each button first calls
 * showLoading, then starts that provider's sign-in on the host activity. A null provider result
 * only hides the loading. A non-null result goes to the matching LoginViewModel call together with
 * the shared onDone callback. onDone hides the loading in both outcomes; on success it registers
 * the push token and then navigates, and on failure it shows a toast built from the Failure.
 */
package com.app.features.view.composables.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.R
import com.app.core.exception.Failure
import com.app.core.extension.findActivity
import com.app.core.extension.makeToast
import com.app.features.viewModel.LoginViewModel
import com.app.ui.theme.primaryBright
import com.apple.signin.AppleSignIn
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import unnamed.LocalDim

/**
 * Google, Facebook and Apple sign-in buttons. The provider hands back its account, the server
 * log-in runs through LoginViewModel, and on success the listener sends the push token and opens
 * MainActivity. A refused log-in shows the failure's message.
 */
@Composable
fun SocialSign(listener: SocialSignListener) {
    val context = LocalContext.current
    val activity = context.findActivity()
    // The view model is scoped to the activity, not to this composable. The log-in request and its
    // state therefore outlive this component, and every screen of the same activity that asks for
    // LoginViewModel gets the same instance.
    val loginViewModel = viewModel<LoginViewModel>(activity as ViewModelStoreOwner)
    // This string is read here, during composition, because stringResource cannot be called from
    // the provider callbacks. The same value goes to all three log-in calls.
    val appName = stringResource(R.string.app_name_server)

    // The callbacks capture no composition scope: showLoading may take this component out of
    // composition (SignUpWithMail swaps the form for LoadingLayout) before the answer arrives.
    val onDone: (Failure?) -> Unit = { failure ->
        listener.hideLoading()
        if (failure == null) {
            // This branch runs only when the view model reports no failure. hideLoading has
            // already run before the token registration and navigation.
            listener.registerFcmToken()
            listener.navigateToMain()
        } else {
            // The message is resolved with the captured context, so the toast does not depend on
            // this composable still being composed.
            context.makeToast(failure.getFailureMessage(context))
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth(0.65f),
        verticalArrangement = Arrangement.spacedBy(LocalDim.current.dimens_12),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Loading is shown before the provider's own UI opens. A null account ends the flow
        // silently, without a toast.
        SocialSignButton(stringResource(R.string.sign_in_with_google)) {
            listener.showLoading()
            GoogleSignIn.signIn(activity) { account ->
                if (account == null) listener.hideLoading()
                else loginViewModel.loginGoogle(account.id, account.idToken, account.email, appName, onDone)
            }
        }
        // Only the "email" permission is requested. The user id, token and email from the result
        // are forwarded unchanged.
        SocialSignButton(stringResource(R.string.sign_in_with_facebook)) {
            listener.showLoading()
            LoginManager.getInstance().logIn(activity, listOf("email")) { result ->
                if (result == null) listener.hideLoading()
                else loginViewModel.loginFacebook(result.userId, result.token, result.email, appName, onDone)
            }
        }
        // The same flow as the other providers: a null result only hides the loading, and
        // otherwise the Apple id token goes to loginApple.
        SocialSignButton(stringResource(R.string.sign_in_with_apple)) {
            listener.showLoading()
            AppleSignIn.signIn(activity) { result ->
                if (result == null) listener.hideLoading()
                else loginViewModel.loginApple(result.userId, result.idToken, result.email, appName, onDone)
            }
        }
    }
}

/**
 * A full-width button, 45dp high, inside the parent column, with a white fill and a primaryBright
 * border and label.
 */
@Composable
private fun SocialSignButton(text: String, onClick: () -> Unit) {
    Button(
        modifier = Modifier
            .fillMaxWidth()
            .height(45.dp),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Color.White),
        border = BorderStroke(1.dp, primaryBright),
        onClick = onClick
    ) {
        // The label colour matches the border, so the button reads as outlined even though it is a
        // filled Button.
        Text(
            text = text,
            color = primaryBright,
            fontSize = LocalDim.current.font_size_16,
            fontWeight = FontWeight.SemiBold
        )
    }
}
