/*
 * Builds the e-mail and password login screen of the start flow and routes each of its actions.
 * The form sends credentials to an activity-scoped LoginViewModel, and social sign-in is handed to
 * SocialSign through a listener. The forgot-password link opens its screen, and system back leads
 * to sign-up. MutableState holders remembered in this function keep the typed text, the password
 * visibility and a loading flag, and that flag swaps the whole form for LoadingLayout. Errors
 * return through the view model's failure LiveData, which this screen shows as a toast and then
 * resets.
 */
package com.app.features.view.composables.screens

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.R
import com.app.core.extension.closeKeyboardAndDoStart
import com.app.core.extension.findActivity
import com.app.core.exception.Failure
import com.app.core.extension.makeLongToast
import com.app.core.extension.observeLiveDataAsState
import com.app.core.extension.onBackPressed
import com.app.core.extension.topPadding
import com.app.features.util.AnalyticsManager
import com.app.features.util.TopBarManager
import com.app.features.util.screenWidthDp
import com.app.features.view.activity.StartActivity
import com.app.features.view.composables.components.GradientButton
import com.app.features.view.composables.components.LoadingLayout
import com.app.features.view.composables.components.SocialSign
import com.app.features.view.composables.components.SocialSignListener
import com.app.features.view.composables.destinations.ForgotPasswordDestination
import com.app.features.view.composables.destinations.SignUpDestination
import com.app.features.view.composables.navigation.StartNavGraph
import com.app.features.viewModel.LoginViewModel
import com.app.ui.theme.primaryBright
import com.app.ui.theme.purpleGradient
import com.google.firebase.messaging.FirebaseMessaging
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import unnamed.LocalDim

/**
 * The annotation registers this composable as a destination of StartNavGraph, and the
 * DestinationsNavigator parameter is used for every move to another screen.
 */
@StartNavGraph
@Composable
fun Login(navigator: DestinationsNavigator) {
    val context = LocalContext.current
    // The owner lookup is nullable, so the dispatcher may be null when no back-press owner is
    // present in the composition; it is passed on as is.
    val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    // The view model is taken from the store of the activity that findActivity() returns, cast to
    // ViewModelStoreOwner. Every screen that asks that same owner gets this instance, and its
    // state outlives navigation between those screens.
    val loginViewModel: LoginViewModel = viewModel(LocalContext.current.findActivity() as ViewModelStoreOwner)
    // The value in emailTextField and the value in emailText are always written together. The
    // field displays the first, and the login button validates and sends the second.
    val emailTextField = remember { mutableStateOf("") }
    val emailText = remember { mutableStateOf("") }
    val passwordTextField = remember { mutableStateOf("") }
    val passwordText = remember { mutableStateOf("") }
    val isPasswordHidden = remember { mutableStateOf(true) }
    // When this flag is true, the form is replaced by the loader; the other holders live outside
    // that branch, so typed text survives the swap.
    val isLoadingVisible = remember { mutableStateOf(false) }
    val keyboardController = LocalSoftwareKeyboardController.current

    // System back does not pop this screen. It goes to SignUp instead: launchSingleTop avoids
    // stacking a second SignUp if one is already on top, and restoreState brings back that
    // destination's saved state.
    BackHandler {
        context.closeKeyboardAndDoStart {
            navigator.navigate(SignUpDestination) {
                launchSingleTop = true
                restoreState = true
            }
        }
    }

    // The top bar's back icon goes through navigator.onBackPressed with the possibly null
    // dispatcher, while the bar uses an empty title on a white background without a shadow.
    TopBarManager.SetupTopBar(
        title = "",
        navigationIconResId = R.drawable.ic_back_primary,
        onNavigationIconClick = {
            navigator.onBackPressed(dispatcher)
        },
        backgroundColor = Color.White,
        showShadow = false
    )

    // Because the key is Unit, the page-open event fires once each time Login enters the
    // composition, not on every recomposition.
    LaunchedEffect(key1 = Unit) {
        AnalyticsManager.trackOpenPage("Login Page")
    }

    // The listener is remembered, so SocialSign gets one stable object across recompositions. It
    // captures the MutableState holders, which means its writes to the loading flag recompose this
    // screen.
    val socialSignListener = remember {
        object : SocialSignListener {
            override fun showLoading() {
                isLoadingVisible.value = true
            }

            override fun hideLoading() {
                isLoadingVisible.value = false
            }

            /**
             * The cast assumes the screen is hosted by StartActivity; under any other activity it
             * throws ClassCastException.
             */
            override fun navigateToMain() {
                (context.findActivity() as StartActivity).navigateToMain()
            }
            @SuppressLint("LogNotTimber")
            override fun registerFcmToken() {
                // Fetching the token is asynchronous and only a success listener is attached, so a
                // failed fetch does nothing here. A null or empty token is logged, not sent.
                FirebaseMessaging.getInstance().token.addOnSuccessListener {
                    if (!it.isNullOrEmpty()) loginViewModel.sendFcmToken(context, it)
                    else Log.e("TAG", "new token is null:")
                }
            }

        }
    }

    // E-mail login: on success the view model stores the credentials and StartActivity opens
    // MainActivity; a failure is shown here once and reset.
    loginViewModel.failure.observeLiveDataAsState { failure ->
        if (failure != null && failure !is Failure.None) {
            // The loader is hidden first so that the form and the toast appear together after a
            // failed request.
            isLoadingVisible.value = false
            // When the failure gives no message for this context, the generic
            // an_error_has_occurred string is shown instead.
            context.makeLongToast(failure.getFailureMessage(context) ?: context.getString(R.string.an_error_has_occurred))
            // Writing Failure.None back is what keeps the toast to one showing. The
            // activity-scoped LiveData would otherwise still hold the old failure the next time
            // this screen observes it.
            loginViewModel.failure.value = Failure.None
        }
    }

    if (isLoadingVisible.value) {
        LoadingLayout()
    } else {
        // The column scrolls and takes IME padding so that the fields and buttons can still be
        // reached while the keyboard is open.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .topPadding()
                .background(Color.White)
                .verticalScroll(rememberScrollState())
                .imePadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Image(
                modifier = Modifier
                    .size(113.dp),
                painter = painterResource(R.drawable.logo_splash),
                contentDescription = null
            )
            Spacer(modifier = Modifier.height(15.dp))
            Text(
                modifier = Modifier,
                text = stringResource(R.string.app_name),
                color = primaryBright,
                fontSize = LocalDim.current.font_size_20
            )
            Spacer(modifier = Modifier.height(44.dp))
            // Centred single-line text and the e-mail keyboard type are used, and a transparent
            // container leaves only the primaryBright underline visible.
            TextField(
                value = emailTextField.value,
                onValueChange = {
                    emailTextField.value = it
                    emailText.value = it
                },
                modifier = Modifier.fillMaxWidth(0.67f),
                textStyle = TextStyle(
                    fontSize = LocalDim.current.font_size_16,
                    textAlign = TextAlign.Center,
                ),
                placeholder = { Text(text = stringResource(R.string.email)) },
                keyboardOptions = KeyboardOptions(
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

            Spacer(modifier = Modifier.height(8.dp))

            // The Box stacks the eye icon over the password field and pins it to the field's end
            // edge.
            Box(
                contentAlignment = Alignment.TopStart
            ) {
                TextField(
                    value = passwordTextField.value,
                    onValueChange = {
                        passwordTextField.value = it
                        passwordText.value = it
                    },
                    modifier = Modifier.fillMaxWidth(0.67f),
                    textStyle = TextStyle(
                        fontSize = LocalDim.current.font_size_16,
                        textAlign = TextAlign.Center
                    ),
                    placeholder = { Text(text = stringResource(R.string.password)) },
                    visualTransformation = if (isPasswordHidden.value) PasswordVisualTransformation() else VisualTransformation.None,
                    keyboardOptions = KeyboardOptions(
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

                // The drawable id is the target state, so each toggle cross-fades from the old
                // icon to the new one. The same flag switches the field between
                // PasswordVisualTransformation and plain text.
                val resource = if (isPasswordHidden.value) R.drawable.ic_password_hide else R.drawable.ic_password_show
                AnimatedContent(
                    modifier = Modifier
                        .size(24.dp)
                        .align(Alignment.CenterEnd),
                    targetState = resource,
                    transitionSpec = { fadeIn() togetherWith fadeOut() },
                    label = "showPassword"
                ) {
                    // The interaction source is remembered inside the animated content. With
                    // indication set to null, a tap on the icon flips visibility without drawing a
                    // ripple.
                    val interactionSource = remember { MutableInteractionSource() }
                    Image(
                        modifier = Modifier
                            .fillMaxSize()
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null,
                                onClick = { isPasswordHidden.value = !isPasswordHidden.value }
                            ),
                        painter = painterResource(it),
                        contentDescription = null
                    )
                }
            }

            Spacer(modifier = Modifier.height(26.dp))

            // Sizing the button from screenWidthDp at 0.67 matches the fraction used by the text
            // fields. For example, a 360 dp screen gives a button 241.2 dp wide.
            GradientButton(
                gradient = purpleGradient,
                modifier = Modifier
                    .width(screenWidthDp.dp * 0.67f)
                    .height(48.dp),
                onClick = {
                if (emailText.value.isNotBlank() && passwordText.value.isNotBlank()) {
                    // The keyboard is hidden before the request starts so that it does not stay
                    // over the screen while login runs.
                    keyboardController?.hide()
                    isLoadingVisible.value = false
                    loginViewModel.login(emailText.value, passwordText.value, appName = context.getString(R.string.app_name_server))
                } else {
                    // If either field is empty or only whitespace, no request is made and a toast
                    // explains why.
                    context.makeLongToast(context.getString(R.string.email_and_password_fields_can_t_be_empty))
                }
            }, text = {
                Text(
                    text = (stringResource(R.string.login)),
                    color = Color.White,
                    fontSize = LocalDim.current.font_size_14
                )
            })

            Spacer(modifier = Modifier.height(23.dp))

            // onlyIfResumed = true makes the navigator drop the tap unless the current back-stack
            // entry is resumed. This guards against a double push during a transition.
            ClickableText(
                text = AnnotatedString(stringResource(R.string.forgot_password)),
                modifier = Modifier,
                style = TextStyle(
                    color = primaryBright,
                    fontSize = LocalDim.current.font_size_14,
                    textAlign = TextAlign.Center
                ),
                onClick = {
                    navigator.navigate(ForgotPasswordDestination, onlyIfResumed = true)
                }
            )

            Spacer(modifier = Modifier.height(44.dp))
            // SocialSign runs its own sign-in flow and reports back only through the listener's
            // loading, token and main-screen callbacks.
            SocialSign(listener = socialSignListener)
            Spacer(modifier = Modifier.fillMaxHeight().weight(1f))

            // The zIndex of -1 draws the wave image behind its siblings, and ContentScale.Crop
            // fills the full width by cropping rather than letterboxing.
            Image(
                modifier = Modifier
                    .fillMaxWidth()
                    .zIndex(-1f),
                painter = painterResource(id = R.drawable.bg_waves),
                contentDescription = null,
                alignment = Alignment.Center,
                contentScale = ContentScale.Crop
            )

        }
    }
}
