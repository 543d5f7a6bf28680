/*
 * Starts the app as a Compose-hosted launcher activity that routes to either the splash or the
 * sign-up screen, then hands off to MainActivity after a login. onCreate records the opening,
 * starts the login check, subscribes to login results and sets the Compose content. If the launch
 * Intent has an "alert" extra, onCreate saves its values as a NotificationMessage. navigateToMain
 * later forwards those values to MainActivity. StartScreen reads the activity's shouldSkipSplash
 * flag to choose the first route, and it builds horizontal slide transitions sized to the screen
 * width.
 */
package com.app.features.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.InputMethodManager

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

import com.app.core.extension.findActivity
import com.app.core.extension.navigationBarHeight
import com.app.core.extension.toDp
import com.app.features.model.NotificationMessage
import com.app.features.useCase.InitalServerSyncUseCase
import com.app.features.util.AnalyticsManager
import com.app.features.util.getScreenWidthPx
import com.app.features.viewModel.LoginViewModel
import com.app.features.view.composables.NavGraphs
import com.app.features.view.composables.components.LoadingDialog
import com.app.features.view.composables.destinations.DirectionDestination
import com.app.features.view.composables.destinations.SignUpDestination
import com.app.features.view.composables.destinations.SplashDestination
import com.app.ui.theme.HarmonyAppTheme
import com.app.ui.theme.WavePink
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.ramcosta.composedestinations.DestinationsNavHost
import com.ramcosta.composedestinations.animations.defaults.DestinationEnterTransition
import com.ramcosta.composedestinations.animations.defaults.DestinationExitTransition
import com.ramcosta.composedestinations.animations.defaults.RootNavGraphDefaultAnimations
import com.ramcosta.composedestinations.rememberNavHostEngine

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

@AndroidEntryPoint(ComponentActivity::class)
class StartActivity : Hilt_StartActivity() {
  private val viewModel: StartViewModel by viewModels()
  private val loginViewModel: LoginViewModel by viewModels()

  /**
   * This is backed by Compose state, so any composable that reads isSplashScreen recomposes when
   * it changes.
   */
  private val isSplashScreenState = mutableStateOf(true)

  var isSplashScreen: Boolean
    get() = isSplashScreenState.value
    set(value) {
      isSplashScreenState.value = value
    }

  private var notificationMessage: NotificationMessage? = null

  /**
   * This is a plain var and not Compose state, so StartScreen sees its value when it composes, and
   * later changes do not trigger recomposition.
   */
  var shouldSkipSplash: Boolean = false

  @Inject
  lateinit var initalServerSyncUseCase: InitalServerSyncUseCase

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    enableEdgeToEdge()
    AnalyticsManager.trackOpenPage("Main Page")
    viewModel.initLogin()
    observeViewModel()
    setContent {
      HarmonyAppTheme { StartScreen() }
    }

    // Only launches that carry an "alert" extra are treated as notification opens. A launch
    // without one leaves notificationMessage null.
    if (intent != null && intent.extras != null && intent.extras!!.containsKey("alert")) {
      handleNotificationReceiver(intent)
    }
    shouldSkipSplash()
  }

  // An e-mail log-in that succeeds (Login, SignUpWithMail or the automatic one) opens the main app.
  private fun observeViewModel() {
    // A null value is ignored, so only a non-null login response causes navigation.
    loginViewModel.loginResponse.observe(this) { if (it != null) navigateToMain() }
  }

  private fun shouldSkipSplash() {
        // A missing Intent, missing extras or missing key all give false, so the splash route is
        // the default.
        val fromMain = intent?.extras?.getBoolean("fromMain") ?: false
        shouldSkipSplash = fromMain
    }

  private fun handleNotificationReceiver(intent: Intent) {
    // A local broadcast reaches only receivers registered in this app process, and it is sent
    // before the extras are read.
    val broadcastIntent = Intent("finish_activity")
    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent)
    // isPayment is true only for the exact string "1". For example, "true", "0" or a missing key
    // all give false.
    val isPayment = intent.extras?.getString("OpenBuyPage") == "1"
    // Missing text extras become empty strings, so the stored message never holds null fields.
    val notificationMsg =
      intent.extras?.getString("alert") ?: ""
    val description = intent.extras?.getString("Description") ?: ""
    val title = intent.extras?.getString("Title") ?: ""
    notificationMessage = NotificationMessage(isPayment, title, notificationMsg, description)
  }

  fun navigateToMain() {
    val intent = Intent(this, MainActivity::class.java)
    // Notification extras are added only when onCreate stored a message. Otherwise MainActivity
    // gets a bare Intent.
    notificationMessage?.let { msg ->
      intent.putExtra("isPayment", msg.isPayment)
      intent.putExtra("customTitle", msg.title)
      intent.putExtra("notification_message", msg.message)
      intent.putExtra("customDescription", msg.description)
    }
    // finish() removes this activity so the user cannot go back to it, and startActivity then
    // opens MainActivity.
    finish()
    startActivity(intent)
  }

  fun hideKeyboard() {
    currentFocus?.let { view ->
      val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
      // Nothing happens when no view has focus, because there is then no window token to pass.
      imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
  }
}

@Composable
fun StartScreen() {
    val context = LocalContext.current
    val screenWidthPx = getScreenWidthPx()
    // This starts at 0 and is filled once in the LaunchedEffect below, so the first frame draws
    // the pink strip at only 5 units high.
    val navigationBarHeight = remember { mutableIntStateOf(0) }

    val systemUiController = rememberSystemUiController()
    // With the Unit key, this runs once when StartScreen enters composition and is not rerun on
    // recomposition.
    LaunchedEffect(Unit) {
        systemUiController.setNavigationBarColor(
            color = Color.Transparent,
            darkIcons = true
        )
        navigationBarHeight.intValue = context.navigationBarHeight
    }

    // The cast throws if StartScreen is hosted by any activity other than StartActivity.
    val activity = context.findActivity() as StartActivity
    val startDestination: DirectionDestination =
        if (activity.shouldSkipSplash) SignUpDestination else SplashDestination

    val navController: NavHostController = rememberNavController()

    // Forward navigation slides the new screen in from the right edge. With a width of 1080 px, it
    // starts at x = 1080 and moves to 0 over 400 ms. Keying on the width rebuilds all four
    // transitions when the width changes.
    val enterAnimation = remember(key1 = screenWidthPx) {
        DestinationEnterTransition {
            slideInHorizontally(
                initialOffsetX = { screenWidthPx },
                animationSpec = tween(
                    durationMillis = 400
                )
            )
        }
    }

    // The outgoing screen leaves to the left, ending at -screenWidthPx.
    val exitAnimation = remember(key1 = screenWidthPx) {
        DestinationExitTransition {
            slideOutHorizontally(
                targetOffsetX = { -screenWidthPx },
                animationSpec = tween(
                    durationMillis = 400
                )
            )
        }
    }

    // The pop transitions mirror the forward ones: on back, the earlier screen returns from the
    // left.
    val popEnterAnimation = remember(key1 = screenWidthPx) {
        DestinationEnterTransition {
            slideInHorizontally(
                initialOffsetX = { -screenWidthPx },
                animationSpec = tween(
                    durationMillis = 400
                )
            )
        }
    }

    val popExitAnimation = remember(key1 = screenWidthPx) {
        DestinationExitTransition {
            slideOutHorizontally(
                targetOffsetX = { screenWidthPx },
                animationSpec = tween(
                    durationMillis = 400
                )
            )
        }
    }

    val animations = RootNavGraphDefaultAnimations(
        enterTransition = enterAnimation,
        exitTransition = exitAnimation,
        popEnterTransition = popEnterAnimation,
        popExitTransition = popExitAnimation
    )

    val navHostEngine = rememberNavHostEngine(
        rootDefaultAnimations = animations,
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color.White)
    ) {
        /* 네비게이션바 배경색 */
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .height(Dp((navigationBarHeight.intValue + 5).toDp))
                .background(
                    color = WavePink
                )
        )

        /* App Container */
        Scaffold(
            modifier = Modifier
                .fillMaxSize(),
            topBar = {}
        ) { innerPaddings ->

            DestinationsNavHost(
                navGraph = NavGraphs.start,
                modifier = Modifier,
                startRoute = startDestination,
                engine = navHostEngine,
                navController = navController
            )
        }
    }

    // LoadingDialog is composed after the Box, so it sits above the whole screen rather than
    // inside the Scaffold.
    LoadingDialog()
}
