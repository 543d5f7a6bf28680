/*
 * Builds a support screen where the user types an email and a message and sends them, with device
 * and app details, through a view model shared with the hosting activity. The field text and a
 * loading flag live in remembered state inside the composable. Send checks both fields, builds a
 * header from Build and BuildConfig values, shows the loading layout and calls sendSupportEmail. A
 * LaunchedEffect observes the view model's sendSupportSuccess and failure values and passes each
 * result to one of the two private lambdas at the bottom. Those lambdas hide the loading layout,
 * clear the fields after a successful send, and reset the observed value so each result is handled
 * once.
 */
package com.app.features.view.composables.screens

import android.content.Context
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.BuildConfig
import com.app.R
import com.app.core.exception.Failure
import com.app.core.extension.findActivity
import com.app.core.extension.makeToast
import com.app.core.extension.onBackPressed
import com.app.core.extension.snackbar
import com.app.core.extension.topPadding
import com.app.features.util.AnalyticsManager
import com.app.features.util.AppPreferences
import com.app.features.util.TopBarManager
import com.app.features.view.composables.components.BackgroundImage
import com.app.features.view.composables.components.LoadingLayout
import com.app.features.view.composables.navigation.MainNavGraph
import com.app.features.viewModel.SupportViewModel
import com.app.ui.theme.primaryBright
import com.app.ui.theme.white30
import com.app.ui.theme.white50
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import unnamed.Dimensions
import unnamed.LocalDim

/**
 * This is a MainNavGraph destination, and the navigator handles both the system back gesture and
 * the top bar back icon.
 */
@MainNavGraph
@Composable
fun Support(navigator: DestinationsNavigator) {

    val localContext = LocalContext.current
    val localLifecycle = LocalLifecycleOwner.current
    // This is null when no dispatcher owner is provided, and it is passed unchanged to
    // navigator.onBackPressed from the top bar icon.
    val localBackDispatcher = LocalOnBackPressedDispatcherOwner.current
        ?.onBackPressedDispatcher

    //ViewModel, scoped to the hosting activity
    val supportViewModel: SupportViewModel = viewModel(
        viewModelStoreOwner = LocalContext.current.findActivity() as ViewModelStoreOwner
    )

    //Local Variables
    val emailTextField = remember { mutableStateOf(AppPreferences.email.orEmpty()) }
    // emailText and messageText are the field states themselves: Send reads them and a successful
    // send clears what is shown.
    val messageTextField = remember { mutableStateOf("") }
    val emailText = emailTextField
    val messageText = messageTextField
    // This flag swaps the whole form for LoadingLayout. Send sets it to true, and either result
    // lambda sets it back to false.
    val isLoadingVisible = remember { mutableStateOf(false) }

    // System back pops the back stack directly, while the top bar icon goes through onBackPressed
    // with the dispatcher.
    BackHandler { navigator.popBackStack() }

    TopBarManager.SetupTopBar(
        title = localContext.getString(R.string.support),
        navigationIconResId = R.drawable.ic_back,
        onNavigationIconClick = { navigator.onBackPressed(localBackDispatcher) }
    )

    // Keying on Unit registers the observers once for each time the screen enters composition, and
    // they are tied to localLifecycle. The view model is scoped to the activity, so its values
    // outlive this screen. Both handlers reset their value after use, so an old result is not
    // handled again on the next visit.
    LaunchedEffect(Unit) {
        // The value is a Boolean?, where null means no pending result. true and false both hide
        // the loading layout, but only true clears the fields, so after false the user can retry
        // with the text still in place.
        supportViewModel.sendSupportSuccess.observe(localLifecycle) {
            sendSupportSuccess(
                emailText,
                messageText,
                supportViewModel,
                isLoadingVisible,
                it
            )
            // The comparison with true is needed because it may be null. A false result hides
            // loading silently.
            if (it == true) localContext.makeToast(localContext.getString(R.string.support_message_sent))
        }

        // Every failure value reaches sendSupportFailure, which always sets isLoadingVisible to
        // false before it shows any message.
        supportViewModel.failure.observe(localLifecycle) {
            sendSupportFailure(localContext, isLoadingVisible, it)
            // Setting Failure.None makes this observer run once more with None. This check stops
            // that second run from resetting the value again, which would loop.
            if (it != Failure.None) supportViewModel.failure.value = Failure.None
        }

        // Page tracking runs inside the same effect, so it fires once per entry, after both
        // observers are registered.
        AnalyticsManager.trackOpenPage("Support")
    }

    // The form is removed while loading, but its text is held in state outside the branch, so it
    // is still there when the form comes back.
    if (isLoadingVisible.value) {
        LoadingLayout()
    } else {
        // imePadding shrinks the Box above the keyboard, so the Send button, which is pinned to
        // BottomCenter, stays visible while typing.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .topPadding()
                .imePadding(),
            contentAlignment = Alignment.TopStart
        ) {
            //Background Image
            BackgroundImage()

            // The column scrolls independently of the Send button, which is drawn on top of it in
            // the same Box.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp)
                    .verticalScroll(rememberScrollState())
                    .align(Alignment.TopCenter),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Spacer(modifier = Modifier.height(32.dp))

                //Message
                Text(
                    text = stringResource(R.string.we_d_love_to_get_feedback_from_you_on_our_app_please_let) +
                            stringResource(R.string.us_know_how_to_make) +
                            stringResource(R.string.app_name) +
                            stringResource(R.string.better_for_you),
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White,
                    fontSize = LocalDim.current.font_size_24,
                    fontWeight = FontWeight.Bold,
                )

                Spacer(modifier = Modifier.height(32.dp))

                //Email Id
                TextField(
                    value = emailTextField.value,
                    onValueChange = {
                        emailTextField.value = it
                        emailText.value = it
                    },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(
                        fontSize = LocalDim.current.font_size_20,
                        textAlign = TextAlign.Center
                    ),
                    placeholder = {
                        Text(text = stringResource(R.string.ENTER_EMAIL))
                    },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Email
                    ),
                    singleLine = true,
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedPlaceholderColor = white50,
                        unfocusedPlaceholderColor = white50,
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                        disabledContainerColor = Color.Transparent,
                        focusedIndicatorColor = Color.White,
                        unfocusedIndicatorColor = Color.White
                    )
                )

                Spacer(modifier = Modifier.height(32.dp))

                //Input Message
                BasicTextField(
                    value = messageTextField.value,
                    onValueChange = {
                        messageTextField.value = it
                        messageText.value = it
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = LocalDim.current.dimens_101)
                        .border(
                            width = Dimensions.HAIRLINE,
                            color = white30,
                            shape = RoundedCornerShape(LocalDim.current.dimens_8)
                        ),
                    textStyle = LocalTextStyle.current.copy(
                        color = Color.White,
                        fontSize = LocalDim.current.font_size_16
                    ),
                    decorationBox = {
                        Box(
                            modifier = Modifier.padding(LocalDim.current.dimens_12)
                        ) {
                            // The hint is drawn only while the message is empty. It sits in the
                            // same padded Box, and the inner field is composed after it, so the
                            // typed text takes the hint's place.
                            if (messageTextField.value == "") {
                                Text(
                                    text = stringResource(R.string.enter_message),
                                    modifier = Modifier.fillMaxWidth(),
                                    color = white50,
                                    fontSize = LocalDim.current.font_size_16,
                                    textAlign = TextAlign.Start,
                                )
                            }
                            // This is the inner text field that BasicTextField passes in. The
                            // decoration box has to call it so that the field is shown and can be
                            // edited.
                            it()
                        }
                    },
                )

                // This leaves 80dp at the bottom of the scroll so the end of the message box can
                // scroll clear of the 64dp Send button that overlaps it.
                Spacer(modifier = Modifier.height(80.dp))
            }

            //Send Button
            Button(
                onClick = {
                    if (emailText.value.isBlank()) {
                        // isBlank also treats whitespace-only input as missing, so an email of "
                        // " gets this toast and nothing is sent.
                        localContext.makeToast(
                            localContext.getString(R.string.ENTER_EMAIL)
                        )
                        // The email is checked first. When both fields are blank, only the email
                        // toast appears.
                        return@Button
                    }

                    if (messageText.value.isBlank()) {
                        localContext.makeToast(
                            localContext.getString(R.string.MSG_TYPE)
                        )
                        return@Button
                    }

                    var msgHead = ""
                    msgHead += localContext.getString(R.string.platform_android) + "\n"
                    msgHead += "${localContext.getString(R.string.version)}${Build.VERSION.RELEASE}" + "\n"
                    msgHead += localContext.getString(R.string.phone_manufacturer) + Build.MANUFACTURER + "\n"
                    msgHead += "${localContext.getString(R.string.phone_model)}${Build.MODEL}" + "\n"
                    msgHead += "${localContext.getString(R.string.app_version)}${BuildConfig.VERSION_NAME}" + "\n"
                    msgHead += localContext.getString(R.string.app_flavor) + BuildConfig.FLAVOR

                    isLoadingVisible.value = true
                    supportViewModel.sendSupportEmail(
                        emailText.value,
                        messageText.value,
                        msgHead
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .align(Alignment.BottomCenter),
                shape = RectangleShape,
                colors = ButtonDefaults.buttonColors(containerColor = primaryBright)
            ) {
                Text(
                    text = localContext.getString(R.string.send),
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White,
                    fontSize = LocalDim.current.font_size_18,
                    letterSpacing = (-0.01).sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 18.sp
                )
            }
        }
    }

}

/**
 * This runs for every value the success observer receives, including the null it writes itself.
 * For true, it hides loading, empties both fields and resets the value to null. For false, it
 * hides loading, keeps the text and resets the value.
 */
private val sendSupportSuccess = { emailText: MutableState<String>,
                                   messageText: MutableState<String>,
                                   viewModel: SupportViewModel,
                                   isLoadingVisible: MutableState<Boolean>,
                                   result: Boolean?,
    ->
    // Ignore the reset value so clearing it does not re-trigger this observer
    if (result != null) {
        isLoadingVisible.value = false

        if (result) {
            // The email is cleared as well, even though it started from AppPreferences.email. The
            // remembered initial value is not applied again while the screen stays composed.
            emailText.value = ""
            messageText.value = ""
        }

        // Writing null sends this lambda back through the observer, where the null check makes
        // that second call do nothing.
        viewModel.sendSupportSuccess.value = null
    }
}

/**
 * This takes a nullable Failure. It hides loading for any value, including the Failure.None that
 * the observer writes back. A null failure skips the snackbar because of the safe calls.
 */
private val sendSupportFailure = { context: Context,
                                   isLoadingVisible: MutableState<Boolean>,
                                   failure: Failure?
    ->
    //Hide Loading
    isLoadingVisible.value = false

    failure
        ?.getFailureMessage(context)
        ?.snackbar(context)
}
