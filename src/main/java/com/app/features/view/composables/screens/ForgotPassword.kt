/*
 * Collects an e-mail address and asks LoginViewModel to send a reset mail, swapping the form for a
 * loading layout while the request runs. Control flows through the Send button's click handler. A
 * non-blank address hides the keyboard, sets isLoadingVisible and calls forgotPassword with the
 * trimmed address and the server-name string. Both callbacks clear that flag before they show
 * their toast, and only the success callback pops the back stack.
 */
package com.app.features.view.composables.screens

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel

import com.app.R
import com.app.core.exception.Failure
import com.app.core.extension.findActivity
import com.app.core.extension.makeLongToast
import com.app.core.extension.onBackPressed
import com.app.core.extension.topPadding
import com.app.features.util.TopBarManager
import com.app.features.util.screenWidthDp
import com.app.features.view.composables.components.GradientButton
import com.app.features.view.composables.components.LoadingLayout
import com.app.features.view.composables.navigation.StartNavGraph
import com.app.features.viewModel.LoginViewModel
import com.app.ui.theme.primaryBright
import com.app.ui.theme.purpleGradient
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

import unnamed.LocalDim

/**
 * Asks the server to send a password reset e-mail for the address typed in. A blank field, an
 * unknown address and a network error each get their own toast; on success the toast tells the
 * user to check the mail and the screen goes back to Login.
 */
@StartNavGraph
@Composable
fun ForgotPassword(navigator: DestinationsNavigator) {
    val context = LocalContext.current
    val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    // The view model comes from the activity's store rather than this destination's, so it
    // outlives this screen and is the same instance any other screen gets from the activity; the
    // cast throws if findActivity's result is not a ViewModelStoreOwner.
    val loginViewModel: LoginViewModel = viewModel(context.findActivity() as ViewModelStoreOwner)
    // Plain remember, not rememberSaveable, so the typed address and the loading flag start over
    // if the activity is recreated.
    val email = remember { mutableStateOf("") }
    // While true the whole form is replaced by LoadingLayout, so the Send button is gone and
    // cannot be tapped again until a callback clears it.
    val isLoadingVisible = remember { mutableStateOf(false) }
    // Nullable: when no keyboard controller is provided the hide call below is skipped through the
    // safe call.
    val keyboardController = LocalSoftwareKeyboardController.current

    // The back icon passes the dispatcher to the navigator's onBackPressed extension; the
    // dispatcher is null when no owner is in the composition.
    TopBarManager.SetupTopBar(
        title = "",
        navigationIconResId = R.drawable.ic_back_primary,
        onNavigationIconClick = { navigator.onBackPressed(dispatcher) }
    )

    // Only the branch leaves composition, not the state above it, so the typed address is still in
    // the field when loading ends with a failure.
    if (isLoadingVisible.value) {
        LoadingLayout()
    } else {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .topPadding()
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                modifier = Modifier.size(113.dp),
                painter = painterResource(R.drawable.logo_splash),
                contentDescription = null
            )
            Spacer(modifier = Modifier.height(15.dp))
            Text(
                text = stringResource(R.string.forgot_password),
                color = primaryBright,
                fontSize = LocalDim.current.font_size_20
            )
            Spacer(modifier = Modifier.height(44.dp))
            // The field takes 67% of the Column's width and the button below uses 0.67 of the
            // screen width, so the two line up only while the Column spans the full screen.
            TextField(
                value = email.value,
                onValueChange = { email.value = it },
                modifier = Modifier.fillMaxWidth(0.67f),
                textStyle = TextStyle(
                    fontSize = LocalDim.current.font_size_16,
                    textAlign = TextAlign.Center,
                ),
                placeholder = { Text(text = stringResource(R.string.email)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true,
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    disabledContainerColor = Color.Transparent,
                    focusedIndicatorColor = primaryBright,
                    unfocusedIndicatorColor = primaryBright
                )
            )
            Spacer(modifier = Modifier.height(26.dp))
            // The click handler is the screen's only path to the server; every outcome ends in
            // exactly one toast.
            GradientButton(
                gradient = purpleGradient,
                modifier = Modifier
                    .width(screenWidthDp.dp * 0.67f)
                    .height(48.dp),
                onClick = {
                    if (email.value.isNotBlank()) {
                        // Hidden before the loader appears so the keyboard does not sit over the
                        // loading layout.
                        keyboardController?.hide()
                        isLoadingVisible.value = true
                        loginViewModel.forgotPassword(
                            email.value.trim(),
                            context.getString(R.string.app_name_server),
                            onSuccess = {
                                isLoadingVisible.value = false
                                context.makeLongToast(context.getString(R.string.forgot_password_email_sent))
                                navigator.popBackStack()
                            },
                            onFailure = { failure ->
                                isLoadingVisible.value = false
                                context.makeLongToast(
                                    context.getString(
                                        when (failure) {
                                            is Failure.ServerFailure -> R.string.forgot_password_unknown_email
                                            is Failure.NetworkConnection -> R.string.a_network_error_occurred
                                            else -> R.string.an_error_has_occurred
                                        }
                                    )
                                )
                            }
                        )
                    } else {
                        // isNotBlank treats an empty field and one holding only spaces alike, so
                        // both land here without a request.
                        context.makeLongToast(context.getString(R.string.please_enter_your_email))
                    }
                },
                text = {
                    Text(
                        text = stringResource(R.string.send),
                        color = Color.White,
                        fontSize = LocalDim.current.font_size_14
                    )
                })
        }
    }
}
