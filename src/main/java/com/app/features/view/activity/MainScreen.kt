/*
 * Builds the app's root screen, where a navigation drawer sits behind a content panel that shrinks
 * and slides right whenever NavDrawerManager reports the drawer open. One boolean transition
 * drives four animations: the panel's offset and scale, and the drawer's scale and black cover.
 * The panel holds a Scaffold with the shared top bar, an optional payment sheet, the main
 * destinations nav host, a dark overlay and a first-visit onboarding overlay. Two bottom strips
 * sized from the system navigation bar height sit over the panel's lower edge. The two use cases
 * are only passed on to NavDrawer.
 */
package com.app.features.view.activity

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColor
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateOffset
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.R
import com.app.core.extension.findActivity
import com.app.core.extension.navigationBarHeight
import com.app.core.extension.toDp
import com.app.core.extension.clickableNoRipple
import com.app.features.useCase.AddFcmTokenUseCase
import com.app.features.useCase.DeleteUserProfileUseCase
import com.app.features.util.AppPreferences
import com.app.features.util.NavDrawerManager
import com.app.features.util.PaymentManager
import com.app.features.util.ScreenOverlayManager
import com.app.features.util.getScreenWidthDp
import com.app.features.util.getScreenWidthPx
import com.app.features.util.TopBarManager
import com.app.features.view.composables.NavGraphs
import com.app.features.view.composables.components.DashboardInfoOnboardingOverlay
import com.app.features.view.composables.components.DarkOverlay
import com.app.features.view.composables.components.LoadingDialog
import com.app.features.view.composables.components.NavDrawer
import com.app.features.view.composables.screens.Payment
import com.app.features.viewModel.AppStateViewModel
import com.ramcosta.composedestinations.DestinationsNavHost
import com.ramcosta.composedestinations.animations.defaults.DestinationEnterTransition
import com.ramcosta.composedestinations.animations.defaults.DestinationExitTransition
import com.ramcosta.composedestinations.animations.defaults.RootNavGraphDefaultAnimations
import com.ramcosta.composedestinations.rememberNavHostEngine
import com.google.accompanist.systemuicontroller.rememberSystemUiController

/**
 * Composes the drawer, the shadow and the content panel in that order inside one Box, so each
 * later child draws over the earlier ones, and adds the loading dialog after that Box.
 */
@Composable
fun MainScreen(
    addFcmTokenUseCase: AddFcmTokenUseCase,
    deleteUserProfileUseCase: DeleteUserProfileUseCase,
) {
    val context = LocalContext.current
    // Holds 0 until the first LaunchedEffect runs after the first composition, so on the first
    // frame both bottom strips are built from a height of 0 + 5.
    var navBarHeight by remember { mutableIntStateOf(0) }

    // Get app state view model
    val appStateViewModel: AppStateViewModel = viewModel(
        viewModelStoreOwner = LocalContext.current.findActivity() as ViewModelStoreOwner
    )
    // Remembered here and handed to NavDrawerManager once in the effect below, so the manager can
    // reach the system bars while the drawer is used.
    val systemUiController = rememberSystemUiController()

    val screenWidthPx = getScreenWidthPx()
    val screenWidthDp = getScreenWidthDp()

    // Keeps 70% of the screen width in dp, for example 400 - 400 * 0.3 = 280 for a 400 dp screen,
    // and is read only inside the offset target lambda.
    val drawerWidth by lazy { screenWidthDp - screenWidthDp * 0.3f }

    // ---------------- Nav Drawer code -------------------
    TopBarManager.SetupTopBar(
        title = stringResource(R.string.app_name)
    )
    // Keyed on Unit, so it runs once when MainScreen enters composition and not again on
    // recomposition.
    LaunchedEffect(Unit) {
        navBarHeight = context.navigationBarHeight
        NavDrawerManager.setSystemUIController(systemUiController)
    }
    // Reads NavDrawerManager.isOpen() on each recomposition, and the four animations below follow
    // this single target, so they all start together even though their durations differ.
    val transition = updateTransition(
        targetState = NavDrawerManager.isOpen(),
        label = "transition"
    )

    // The x value is treated as dp by the offset modifier further down, not as pixels, so an open
    // drawer on a 400 dp screen moves the panel 280 dp to the right over 1000 ms.
    val drawerOffset by transition.animateOffset(
        label = "drawerOffset",
        transitionSpec = {
            tween(1000)
        }
    ) { isOpen ->
        if (isOpen) Offset(drawerWidth, 0f)
        else Offset(0f, 0f)
    }// animate offset

    // Shrinks the content panel to 80% while the drawer is open, over the same 1000 ms as the
    // offset, so the panel slides and shrinks at the same pace.
    val drawerSize by transition.animateFloat(
        label = "drawerSize",
        transitionSpec = {
            tween(1000)
        }
    ) { state ->
        if (state) 0.8f else 1f
    }

    // The drawer starts at 1.3 scale while closed and settles to 1 as it opens, so the menu seems
    // to zoom into place over 500 ms.
    val menuSize by transition.animateFloat(
        label = "menuSize",
        transitionSpec = {
            tween(500)
        }
    ) { state ->
        if (state) 1f else 1.3f
    }

    // While closed, a full-screen black layer hides the drawer behind the panel, and it fades to
    // transparent over 500 ms as the drawer opens.
    val menuShadow by transition.animateColor(
        label = "menuShadow",
        transitionSpec = {
            tween(500)
        }
    ) { state ->
        if (state) Color.Transparent else Color.Black
    }

    // When isFirstTimeInMain() is false, the overlay is marked done once on entry, using the same
    // flag that the onboarding overlay's onFinish sets.
    LaunchedEffect(Unit) {
        if (!AppPreferences.isFirstTimeInMain()) {
            AppPreferences.setOverlayDone(true)
        }
    }

    Box(Modifier.fillMaxSize()) {
        // Drawn first so it stays at the bottom of the stack, below both the shadow layer and the
        // content panel.
        NavDrawer(
            modifier = Modifier.scale(menuSize),
            addFcmTokenUseCase = addFcmTokenUseCase,
            deleteUserProfileUseCase = deleteUserProfileUseCase,
        )
        // Takes its colour from menuShadow, and sits between the drawer and the content panel so
        // it can hide the drawer while closed.
        Box(
            Modifier
                .background(menuShadow)
                .fillMaxSize()
        )

        // Sizing and offsetting this box from the rest is how we open and close the drawer.
        Box(
            Modifier
                .align(Alignment.CenterEnd)
                .scale(drawerSize)
                .offset(x = drawerOffset.x.dp)
        ) {
            // Aligned to CenterEnd inside a panel that is itself aligned CenterEnd, so when the
            // panel scales down it stays on the right side.
            Scaffold(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .navigationBarsPadding(),
                topBar = {
                    TopBarManager.TopBar()
                },
                content = { paddingValues ->
                    if (PaymentManager.paymentSheetState.visible) {
                        // Composed only while PaymentManager.paymentSheetState.visible is true,
                        // and comes before the nav host in the content lambda.
                        Payment()
                    }

                    DestinationsNavHost(
                        navGraph = NavGraphs.main,
                        modifier = Modifier.fillMaxSize(),
                        engine = rememberNavHostEngine(
                            rootDefaultAnimations = RootNavGraphDefaultAnimations(
                                enterTransition = remember(screenWidthPx) {
                                    // Each transition is remembered with screenWidthPx as its key,
                                    // so it is rebuilt only when the screen width changes. On
                                    // forward navigation the new screen slides in from one full
                                    // width to the right over 400 ms.
                                    DestinationEnterTransition {
                                        slideInHorizontally(
                                            animationSpec = tween(400)
                                        ) {
                                            screenWidthPx
                                        }
                                    }
                                },
                                exitTransition = remember(screenWidthPx) {
                                    // The screen being left slides out to -screenWidthPx, that is,
                                    // one full width to the left, on the same 400 ms timing.
                                    DestinationExitTransition {
                                        slideOutHorizontally(
                                            animationSpec = tween(400)
                                        ) {
                                            -screenWidthPx
                                        }
                                    }
                                },
                                popEnterTransition = remember(screenWidthPx) {
                                    // On back navigation the order is mirrored: the previous
                                    // screen comes back in from one full width to the left.
                                    DestinationEnterTransition {
                                        slideInHorizontally(
                                            animationSpec = tween(400)
                                        ) {
                                            -screenWidthPx
                                        }
                                    }
                                },
                                popExitTransition = remember(screenWidthPx) {
                                    // The popped screen leaves to the right, the way it came in,
                                    // so forward and back navigation move in opposite directions.
                                    DestinationExitTransition {
                                        slideOutHorizontally(
                                            animationSpec = tween(400)
                                        ) {
                                            screenWidthPx
                                        }
                                    }
                                }
                            )
                        ),
                    )

                    DarkOverlay()

                    // Onboarding overlay shown on the first visit to sessions
                    if (
                        AppPreferences.isFirstTimeInSessions() &&
                        ScreenOverlayManager.onSessionsFirst.value &&
                        ScreenOverlayManager.offsetsCalculated.value &&
                        ScreenOverlayManager.sessionsLoaded.value
                    ) {
                        // Shown only while all four flags hold. onFinish marks the overlay done
                        // and clears onSessionsFirst, so the condition fails and the overlay is
                        // removed on the next recomposition. Its vertical position comes from
                        // topOffsetForSession.
                        DashboardInfoOnboardingOverlay(
                            onFinish = {
                                AppPreferences.setOverlayDone(true)
                                ScreenOverlayManager.onSessionsFirst.value = false
                            },
                            offset =
                            ScreenOverlayManager.topOffsetForSession.value
                        )
                    }
                }
            )

            // Bottom bar gradient
            Crossfade(
                targetState = appStateViewModel.navigationBarColor,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .clickableNoRipple { },
                animationSpec = tween(
                    durationMillis = 400
                ),
                label = "bottomBarGradientFade"
            ) { gradient ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height((navBarHeight + 5).toDp.dp)
                        .background(gradient),
                )
            }

            // Dark overlay for navigation bar
            val showDarkOverlay = appStateViewModel.showDarkOverlay
            // Fades a 55% black strip over the bottom bar area when showDarkOverlay is true.
            // Tapping it calls onNavigationBarClick, while the gradient strip above has an empty
            // click handler instead.
            AnimatedVisibility(
                modifier = Modifier.align(Alignment.BottomCenter),
                visible = showDarkOverlay,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // Uses the same height as the gradient strip: the measured navigation bar height
                // plus 5, passed through toDp.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height((navBarHeight + 5).toDp.dp)
                        .background(Color.Black.copy(alpha = 0.55f))
                        .clickableNoRipple {
                            appStateViewModel.onNavigationBarClick()
                        }
                )
            }
        }
    }

    // Placed outside the drawer Box, so the panel's scaling and offset never move it.
    LoadingDialog()
}
