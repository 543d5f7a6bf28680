/*
 * Renders the sign-up entry screen on the start navigation graph and, in the background, logs a
 * returning user back in. Entry offers social sign-in, mail sign-up, guest access and a login
 * link. On first composition the screen either starts the billing query or, if purchases are
 * already loaded, calls autoLogin straight away. When the billing query later reports purchases as
 * loaded, the purchasesLoaded observer triggers autoLogin instead. Both view models are scoped to
 * the hosting activity, and the code casts that activity to StartActivity for splash control and
 * navigation, so it must be hosted there.
 */
package com.app.features.view.composables.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.R
import com.app.core.extension.findActivity
import com.app.core.extension.observeLiveDataAsState
import com.app.core.extension.topPadding
import com.app.features.util.AnalyticsManager
import com.app.features.util.AppPreferences
import com.app.features.util.LoadingDialog
import com.app.features.util.TopBarManager
import com.app.features.view.activity.MainActivity
import com.app.features.view.activity.StartActivity
import com.app.features.view.composables.components.GradientButton
import com.app.features.view.composables.components.LoadingLayout
import com.app.features.view.composables.components.OnLifecycleEvent
import com.app.features.view.composables.components.SocialSign
import com.app.features.view.composables.components.SocialSignListener
import com.app.features.view.composables.destinations.LoginDestination
import com.app.features.view.composables.destinations.SignUpWithMailDestination
import com.app.features.view.composables.navigation.StartNavGraph
import com.app.features.viewModel.BillingViewModel
import com.app.features.viewModel.LoginViewModel
import com.app.ui.theme.primaryBright
import com.app.ui.theme.purpleGradient
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.google.firebase.messaging.FirebaseMessaging
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import unnamed.LocalDim

@StartNavGraph
@Composable
fun SignUp(navigator: DestinationsNavigator) {

    val context = LocalContext.current
    // The resolved activity serves as the ViewModelStoreOwner below, so both view models live as
    // long as the activity rather than this destination.
    val activity = context.findActivity()
    val systemUiController = rememberSystemUiController()
    // Activity scoping means any destination in the same activity that asks for LoginViewModel
    // this way receives this same instance.
    val loginViewModel = viewModel<LoginViewModel>(activity as ViewModelStoreOwner)
    val billingViewModel = viewModel<BillingViewModel>(activity)
    var showLoader = remember {
        mutableStateOf(false)
    }
    val dimens = LocalDim.current

    // The top bar is hidden on this screen; the empty title is never shown.
    TopBarManager.SetupTopBar(
        title = "",
        backgroundColor = Color.White,
        showTopBar = false
    )
    // hide the splash screen as soon as the screen starts
    OnLifecycleEvent { _, event ->
        when (event) {
            // The isSplashScreen flag is cleared on every ON_START, including returns from
            // background; the cast requires the host to be a StartActivity or it throws.
            Lifecycle.Event.ON_START -> {
                (activity as StartActivity).isSplashScreen = false
            }

            else -> {}
        }
    }
    // The empty handler means nothing in this screen reacts to the login result directly.
    loginViewModel.loginResponse.observeLiveDataAsState { }
    // Purchases not yet loaded on entry: auto-login once the billing query has answered.
    val purchasesLoadedOnEntry = remember { billingViewModel.purchasesLoaded.value == true }
    billingViewModel.purchasesLoaded.observeLiveDataAsState { if (it == true && !purchasesLoadedOnEntry) autoLogin(context, loginViewModel) }

    // Keyed on Unit, so this runs once each time the screen enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) {
        systemUiController.setNavigationBarColor(Color.Transparent, true)
        // The cached subscription flag is reset only when online; offline the previously stored
        // value is kept.
        if (loginViewModel.netowrkHandler.isConnected)
            AppPreferences.userSubscribed = false
        // This branch pairs with purchasesLoadedOnEntry: not yet loaded starts billing, while
        // already loaded goes straight to autoLogin.
        if (billingViewModel.purchasesLoaded.value != true)
            checkSubscription(context, billingViewModel) else autoLogin(
            context,
            loginViewModel
        )

        AnalyticsManager.trackOpenPage("SignUp Page")
    }


    // Remembering keeps one listener instance across recompositions, so SocialSign receives the
    // same callback object each time.
    val callback = remember {
        object : SocialSignListener {

            override fun showLoading() {
                LoadingDialog.show()
            }


            override fun hideLoading() {
                LoadingDialog.hide()
            }


            override fun navigateToMain() {
                (activity as StartActivity).navigateToMain()
            }


            /**
             * The token is fetched asynchronously, and registration happens only inside the
             * success listener.
             */
            override fun registerFcmToken() {
                FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                    loginViewModel.registerFcmToken(token, activity)
                }
            }
        }
    }

    // Back closes the whole activity instead of popping the navigation stack, since this is the
    // entry screen.
    BackHandler {
        activity.finish()
    }
    // When showLoader is true, LoadingLayout replaces the entire form.
    if (showLoader.value)
        LoadingLayout()
    else
        Column(
            modifier = Modifier
                .fillMaxSize()
                .topPadding()
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Width is 30 percent of the screen and aspectRatio(1f) keeps the logo square.
            Image(
                painter = painterResource(id = R.drawable.logo_splash),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth(0.3f)
                    .aspectRatio(1f)
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = stringResource(id = R.string.app_name),
                modifier = Modifier.fillMaxWidth(),
                color = primaryBright,
                fontSize = dimens.font_size_20,
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = stringResource(id = R.string.login_title),
                modifier = Modifier.padding(horizontal = 32.dp),
                color = primaryBright,
                fontSize = dimens.font_size_12,

                letterSpacing = (-0.01).sp,
                textAlign = TextAlign.Center,
                lineHeight = 14.sp
            )
            // This weighted spacer takes all leftover height, pushing the sign-in controls toward
            // the bottom.
            Spacer(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f)
            )
            SocialSign(callback)
            // The divider and the "or" label are both centred in this box; the label's white
            // background hides the line behind it, so the line appears split around the word.
            Box(
                modifier = Modifier
                    .padding(top = dimens.dimens_22)
                    .fillMaxWidth(0.5f), contentAlignment = Alignment.TopStart

            ) {
                HorizontalDivider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.Center),
                    thickness = 1.dp,
                    color = primaryBright,
                )

                Text(
                    text = stringResource(id = R.string.or), modifier = Modifier
                        .background(Color.White)
                        .padding(horizontal = dimens.dimens_12)
                        .align(Alignment.Center), color = primaryBright,
                    fontSize = dimens.font_size_16,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            }
            Spacer(modifier = Modifier.height(16.dp))

            // Both buttons share this column, which is 65 percent of the screen width.
            Column(
                modifier = Modifier.fillMaxWidth(0.65f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ){
                // Keyed on navigator so the lambda stays stable for GradientButton. The second
                // navigate argument is onlyIfResumed, which ignores taps while the destination is
                // not resumed.
                val onClick = remember(navigator) {
                    {
                        navigator.navigate(SignUpWithMailDestination, true)

                    }
                }
                GradientButton(
                    gradient = purpleGradient,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(45.dp),
                    onClick = onClick
                ) {
                    Text(
                        text = stringResource(id = R.string.signup_with_mail), color = Color.White,
                        fontSize = LocalDim.current.font_size_16,
                        fontWeight = FontWeight.SemiBold
                    )
                }

                Spacer(modifier = Modifier.height(dimens.dimens_16))
                // Guest access calls handleHasPurchaseSubscription with an empty callback, then
                // opens MainActivity without finishing this activity.
                Button(
                    modifier = Modifier.height(45.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.White),
                    border = BorderStroke(1.dp, primaryBright),
                    onClick = {
                        loginViewModel.handleHasPurchaseSubscription { }
                        val intent = Intent(activity, MainActivity::class.java)
                        activity.startActivity(intent)
                    },
                ) {
                    Text(
                        text = stringResource(id = R.string.continue_as_guest), color = primaryBright,
                        fontSize = LocalDim.current.font_size_16,
                        fontWeight = FontWeight.SemiBold
                    )

                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                // The negative zIndex draws the waves behind the login link. ContentScale.Crop
                // fills the full width and trims the overflow.
                Image(
                    painter = painterResource(id = R.drawable.bg_waves),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .zIndex(-1f),
                    alignment = Alignment.Center,
                    contentScale = ContentScale.Crop
                )
                // The column is aligned to the bottom of the wave image, so the login link sits
                // over its lower edge.
                Column(
                    modifier = Modifier.align(Alignment.BottomCenter),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    val annotatedLoginString =
                        AnnotatedString(stringResource(id = R.string.have_an_account_login))
                    val loginStyle = TextStyle(
                        color = Color.White,
                        fontSize = dimens.font_size_14,
                        textAlign = TextAlign.Center

                    )
                    // The character offset supplied by ClickableText is ignored, so a tap anywhere
                    // on the text opens the login screen.
                    val onTextClick = remember(navigator) {
                        { _: Int ->
                            navigator.navigate(LoginDestination, true)

                        }
                    }
                    // navigationBarsPadding keeps the link above the system navigation bar, which
                    // the LaunchedEffect made transparent.
                    ClickableText(
                        text = annotatedLoginString,
                        modifier = Modifier
                            .fillMaxWidth()
                            .navigationBarsPadding(),
                        style = loginStyle,
                        onClick = onTextClick
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }

        }
}

/**
 * Only starts the billing query; the outcome arrives later through purchasesLoaded, observed in
 * SignUp. The context must resolve to a StartActivity.
 */
private fun checkSubscription(context: Context, billingViewModel: BillingViewModel) {
    billingViewModel.initBilling(context.findActivity() as StartActivity)
}

/**
 * Does nothing unless a user was logged in before. When online, it replays the stored credentials,
 * with a null email or password becoming an empty string, and the server app name from resources
 * is passed along. When offline, it skips the network and opens the main screen directly.
 */
private fun autoLogin(context: Context, loginViewModel: LoginViewModel) {
    if (AppPreferences.isUserLogged) {
        if (loginViewModel.netowrkHandler.isConnected) {
            val email = AppPreferences.email ?: ""
            val pass = AppPreferences.pass ?: ""
            val appUrl = context.getString(R.string.app_name_server)
            loginViewModel.login(email, pass, true, appUrl)
        } else {
            (context.findActivity() as StartActivity).navigateToMain()
        }
    }

}
