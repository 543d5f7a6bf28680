/*
 * Shows an e-mail sign-up form: it checks the e-mail, password and confirmation on the register
 * button, then calls SignUpViewModel.register while LoadingDialog is shown. Observers on the view
 * model's success and failure LiveData close that dialog; on success they toast and log in with
 * the same credentials through LoginViewModel, and on failure they toast a message and reset the
 * failure to Failure.None. A remembered SocialSignListener lets SocialSign swap the whole form for
 * LoadingLayout, open the main screen and send the push token. Both back paths, the system button
 * and the top-bar icon, end in StartNavGraphs, which returns to SignUpDestination.
 */
package com.app.features.view.composables.screens

import android.content.Context
import android.util.Patterns
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.R
import com.app.core.exception.Failure
import com.app.core.extension.closeKeyboardAndDoStart
import com.app.core.extension.findActivity
import com.app.core.extension.makeLongToast
import com.app.core.extension.makeToast
import com.app.core.extension.onBackPressed
import com.app.features.util.LoadingDialog
import com.app.features.util.TopBarManager
import com.app.features.util.screenWidthDp
import com.app.features.view.activity.StartActivity
import com.app.features.view.composables.destinations.SignUpDestination
import com.app.features.view.composables.components.GradientButton
import com.app.features.view.composables.components.LoadingLayout
import com.app.features.view.composables.components.SocialSign
import com.app.features.view.composables.components.SocialSignListener
import com.app.features.view.composables.navigation.StartNavGraph
import com.app.features.viewModel.LoginViewModel
import com.app.features.viewModel.SignUpViewModel
import com.app.ui.theme.primaryBright
import com.app.ui.theme.purpleGradient
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.messaging.FirebaseMessaging
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import unnamed.LocalDim

@Composable
@StartNavGraph
fun SignUpWithMail(navigator: DestinationsNavigator) {

    val context = LocalContext.current
    val lifeCycle = LocalLifecycleOwner.current
    val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher

    // Both view models are scoped to the host activity rather than this destination, so they share
    // state with other screens in the same activity; the cast throws if that activity is not a
    // ViewModelStoreOwner.
    val signUpViewModel = viewModel<SignUpViewModel>(context.findActivity() as ViewModelStoreOwner)
    val loginViewModel = viewModel<LoginViewModel>(context.findActivity() as ViewModelStoreOwner)

    // Each field has two states that every onValueChange updates together: the *TextField values
    // feed the TextFields, while the *Text values are read by validation, register and the
    // post-registration login.
    var emailTextField by remember {
        mutableStateOf("")
    }
    var passwordTextField by remember {
        mutableStateOf("")
    }
    var confirmPasswordTextField by remember {
        mutableStateOf("")
    }

    var emailText by remember {
        mutableStateOf("")
    }
    var passwordText by remember {
        mutableStateOf("")
    }
    var confirmPasswordText by remember {
        mutableStateOf("")
    }

    // When true, the whole form is replaced by LoadingLayout; this is separate from LoadingDialog,
    // which is the overlay used for e-mail registration.
    var isLoadingVisible by remember { mutableStateOf(false) }

    val keyboardController = LocalSoftwareKeyboardController.current

    // The title is empty, so only the white back icon shows; the dispatcher is null when no
    // back-press owner is provided.
    TopBarManager.SetupTopBar("", onNavigationIconClick = {
        navigator.onBackPressed(dispatcher = dispatcher)
    }, navigationIconResId = R.drawable.ic_back_primary, tintColorIcon = Color.White)

    // remember keeps one listener across recompositions; its setters write the remembered
    // isLoadingVisible, so calls from SocialSign still change what this screen draws.
    val mListener = remember {
        object : SocialSignListener {
            override fun showLoading() {
                isLoadingVisible = true
            }

            override fun hideLoading() {
                isLoadingVisible = false
            }

            override fun navigateToMain() {
                (context.findActivity() as StartActivity).navigateToMain()
            }

            /**
             * The token arrives asynchronously; the listener from registerFcmTokenListener
             * forwards it only if it is non-empty.
             */
            override fun registerFcmToken() {
                FirebaseMessaging
                    .getInstance()
                    .token
                    .addOnSuccessListener(context.registerFcmTokenListener(loginViewModel))
            }
        }
    }


    // Keyed on Unit, so the observers are attached once when the screen enters composition, not on
    // every recomposition; LiveData delivers to them only while lifeCycle is at least started.
    LaunchedEffect(Unit) {
    signUpViewModel.success.observe(lifeCycle) {
        LoadingDialog.hide()
        context.findActivity().makeToast(context.getString(R.string.REGISTER_SUCCESSFUL))
        // The lambda reads emailText and passwordText when success fires, so it logs in with
        // whatever the fields hold at that moment.
        loginViewModel.login(
            email = emailText,
            pass = passwordText,
            appName = context.getString(R.string.app_name_server)
        )
    }
    // Writing Failure.None below notifies this observer again; that pass runs the two hide calls
    // and matches the empty None branch, so no second toast appears.
    signUpViewModel.failure.observe(lifeCycle) { failure ->
        isLoadingVisible = false
        LoadingDialog.hide()
        when (failure) {
            is Failure.ServerFailure -> {

                mListener.hideLoading()
                // The server's own message is shown as-is.
                context.makeToast(failure.message)
                signUpViewModel.failure.value = Failure.None

            }

            is Failure.NetworkConnection -> {
                mListener.hideLoading()
                context.makeToast(context.getString(R.string.a_network_error_occurred))
                signUpViewModel.failure.value = Failure.None
            }

            is Failure.None -> {}
            else -> {
                mListener.hideLoading()
                context.makeToast(context.getString(R.string.an_error_has_occurred))
                signUpViewModel.failure.value = Failure.None
            }

        }
    }
    }

    // Always enabled, so it replaces the default system back action on this screen.
    BackHandler(true) {
        context.closeKeyboardAndDoStart {
            // The keyboard is closed first, and navigation runs inside the callback.
            StartNavGraphs.navigateAfterSignUp(navigator)
        }
    }

    // While a social sign-in is loading, the form is not composed, so its fields are not shown but
    // keep their remembered values.
    if (isLoadingVisible) {
        LoadingLayout()
    } else {

        // The 44 dp top padding comes before background, so that strip is not painted white;
        // imePadding follows verticalScroll, so the keyboard shrinks the scroll viewport rather
        // than the content.
        Column(
            Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .padding(top = 44.dp)
                .background(Color.White)
                .verticalScroll(rememberScrollState())
                .imePadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Image(
                painter = painterResource(R.drawable.logo_splash),
                contentDescription = null,
                modifier = Modifier
                    .size(122.dp)
            )

            Spacer(Modifier.height(15.dp))

            Text(
                text = stringResource(R.string.app_name),
                color = primaryBright,
                fontSize = LocalDim.current.font_size_20,
            )

            Spacer(Modifier.height(38.dp))

            Text(
                text = stringResource(R.string.please_enter_your_details),
                color = primaryBright,
                fontSize = LocalDim.current.font_size_15
            )

            Spacer(Modifier.height(44.dp))

            // A width of 0.67 of the full-width column matches the button's width computed below.
            TextField(
                value = emailTextField,
                onValueChange = {
                    emailTextField = it
                    emailText = it
                },
                modifier = Modifier
                    .fillMaxWidth(0.67f),
                textStyle = TextStyle(
                    fontSize = LocalDim.current.font_size_16,
                    textAlign = TextAlign.Center
                ),
                placeholder = {
                    Text(
                        text = stringResource(R.string.email),
                        textAlign = TextAlign.Center,
                        fontSize = LocalDim.current.font_size_16,
                        modifier = Modifier.fillMaxWidth()
                    )
                },
                keyboardOptions = KeyboardOptions.Default.copy(
                    keyboardType = KeyboardType.Email
                ),
                singleLine = true,
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    disabledContainerColor = Color.Transparent,
                    focusedIndicatorColor = primaryBright,
                    unfocusedIndicatorColor = primaryBright
                )
            )

            Spacer(Modifier.height(8.dp))

            TextField(
                value = passwordTextField,
                onValueChange = {
                    passwordTextField = it
                    passwordText = it
                },
                modifier = Modifier
                    .fillMaxWidth(0.67f),
                textStyle = TextStyle(
                    fontSize = LocalDim.current.font_size_16,
                    textAlign = TextAlign.Center
                ),
                placeholder = {
                    Text(
                        text = stringResource(R.string.password),
                        textAlign = TextAlign.Center,
                        fontSize = LocalDim.current.font_size_16,
                        modifier = Modifier.fillMaxWidth()
                    )
                },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions.Default.copy(
                    keyboardType = KeyboardType.Password
                ),
                singleLine = true,
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    disabledContainerColor = Color.Transparent,
                    focusedIndicatorColor = primaryBright,
                    unfocusedIndicatorColor = primaryBright
                )
            )

            Spacer(Modifier.height(8.dp))

            TextField(
                value = confirmPasswordTextField,
                onValueChange = {
                    confirmPasswordTextField = it
                    confirmPasswordText = it
                },
                modifier = Modifier
                    .fillMaxWidth(0.67f),
                textStyle = TextStyle(
                    fontSize = LocalDim.current.font_size_16,
                    textAlign = TextAlign.Center
                ),
                placeholder = {
                    Text(
                        text = stringResource(R.string.confirm_password),
                        textAlign = TextAlign.Center,
                        fontSize = LocalDim.current.font_size_16,
                        modifier = Modifier.fillMaxWidth()
                    )
                },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions.Default.copy(
                    keyboardType = KeyboardType.Password
                ),
                singleLine = true,
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    disabledContainerColor = Color.Transparent,
                    focusedIndicatorColor = primaryBright,
                    unfocusedIndicatorColor = primaryBright
                )
            )

            Spacer(Modifier.height(29.dp))


            // The width is computed from screenWidthDp to line up with the 0.67 fraction of the
            // fields; for example, a 360 dp screen gives 241.2 dp.
            GradientButton(
                gradient = purpleGradient,
                modifier = Modifier
                    .width((screenWidthDp * 0.67f).dp)
                    .height(48.dp),
                onClick = {
                    if (emailText.isBlank()
                        || passwordText.isBlank()
                        || confirmPasswordText.isBlank()
                    ) {
                        // The checks run in order, and only the first one that fails shows its
                        // toast; a whitespace-only value counts as empty here.
                        context.makeLongToast(context.getString(R.string.EMAIL_PASS_EMPTY))
                    } else if (passwordText != confirmPasswordText) {
                        context.makeLongToast(context.getString(R.string.PASSWORD_CONF_FAIL))
                    } else if (!Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
                        // Uses the Android platform's e-mail pattern.
                        context.makeLongToast(context.getString(R.string.EMAIL_NOT_VALID))
                    } else {
                        // The dialog shown here stays up until the success or failure observer
                        // hides it.
                        keyboardController?.hide()
                        LoadingDialog.show()
                        signUpViewModel.register(emailText, passwordText)
                    }

                }) {

                Text(
                    text = stringResource(R.string.register),
                    color = Color.White,
                    modifier = Modifier.fillMaxWidth()
                )

            }

            Spacer(Modifier.height(40.dp))

            // SocialSign drives the social flow only through mListener's four callbacks.
            SocialSign(mListener)


            Spacer(Modifier.height(16.dp))


        }
    }


}

/**
 * Navigation helper used by this screen's back handling.
 */
object StartNavGraphs {
    /** Back from the e-mail form returns to the sign-up chooser. */
    fun navigateAfterSignUp(navigator: DestinationsNavigator) {
        // popBackStack returns false when SignUpDestination is not on the back stack; in that case
        // a fresh copy is pushed. Passing false as the inclusive flag keeps the destination itself
        // on the stack.
        if (!navigator.popBackStack(SignUpDestination, false)) navigator.navigate(SignUpDestination)
    }
}

/** Sends a non-empty push token to the server through LoginViewModel. */
fun Context.registerFcmTokenListener(loginViewModel: LoginViewModel) = OnSuccessListener<String> { token ->
    if (!token.isNullOrEmpty()) loginViewModel.sendFcmToken(this, token)
}
