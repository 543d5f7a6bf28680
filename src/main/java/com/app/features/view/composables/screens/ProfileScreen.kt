/*
 * Renders the dashboard profile page: a header with the profile image, the user's email or a login
 * button, the subscription status or a buy-premium button, then a three-page pager with a tab row
 * above it. The selected page lives in AppStateViewModel.profilePage, scoped to the activity, so
 * the pager opens on the last page used and writes back every page change. Tab clicks only animate
 * the pager, and the pager's page change then updates the shared value, which moves the tab
 * highlight. A favorite-info sheet and a login dialog appear only while their view model state
 * asks for them. Back closes the nav drawer first, else goes home.
 */
package com.app.features.view.composables.screens

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerSnapDistance
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.app.R
import com.app.core.extension.findActivity
import com.app.core.extension.topPadding
import com.app.features.util.AppPreferences
import com.app.features.util.NavDrawerManager
import com.app.features.util.PaymentManager
import com.app.features.util.TopBarManager
import com.app.features.util.goToStartActivity
import com.app.features.view.composables.components.ProfileTab
import com.app.features.view.composables.destinations.HomeDestination
import com.app.features.view.composables.dialogs.BasicAlertDialog
import com.app.features.view.composables.dialogs.InfoBottomSheetFavorite
import com.app.features.view.composables.navigation.DashboardNavGraph
import com.app.features.viewModel.AppStateViewModel
import com.app.features.viewModel.ProfileViewModel
import com.app.ui.theme.primaryBright
import kotlinx.coroutines.launch
import unnamed.LocalDim

@DashboardNavGraph
@Composable
fun ProfileScreen(
    navController: NavController
) {
    val context = LocalContext.current
    // Jobs launched from this scope, such as tab scrolls and the payment call, are cancelled when
    // ProfileScreen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // Passed on to the three pager pages; this screen does not use it itself.
    val navigator = LocalMainNavigator.current

    // Passing the activity as owner shares both view models with other screens of the same
    // activity, so the page and sheet state outlive this destination.
    val activity = context.findActivity() as ViewModelStoreOwner
    val appStateViewModel: AppStateViewModel = viewModel(activity)
    val profileViewModel: ProfileViewModel = viewModel(activity)

    // Index i must match pager page i: 0 activity, 1 favorites star, 2 achievements. remember
    // keeps one list across recompositions.
    val activeIcons = remember {
        listOf(
            R.drawable.ic_activity_active,
            R.drawable.star_purple,
            R.drawable.ic_achievements_active,
        )
    }

    // Same indexing as activeIcons, shown for the tabs that are not selected.
    val inactiveIcons = remember {
        listOf(
            R.drawable.ic_activity_inactive,
            R.drawable.star_filled_faded,
            R.drawable.ic_achievements_inactive,
        )
    }

    // The state object itself goes to ProfileTab, so the tab row recomposes whenever the collector
    // below writes a new page.
    val profileTab = appStateViewModel.profilePage

    // pageCount is fixed at 3 to match the icon lists and the when branches. initialPage applies
    // only when the pager state is first created.
    val pagerState = rememberPagerState(
        initialPage = appStateViewModel.profilePage.intValue,
        pageCount = { 3 }
    )

    // atMost(1) limits a fling to the next or previous page, so a fast swipe from page 0 stops at
    // page 1 instead of reaching page 2.
    val flingBehavior = PagerDefaults.flingBehavior(
        state = pagerState,
        pagerSnapDistance = PagerSnapDistance.atMost(1)
    )

    // Keyed on pagerState, so this runs once per pager instance and keeps collecting until the
    // screen leaves composition.
    LaunchedEffect(pagerState) {
        // Jumps without animation to the stored page before collecting, so a page kept in the
        // remembered pager state cannot override the shared value.
        pagerState.scrollToPage(appStateViewModel.profilePage.intValue)
        // snapshotFlow emits only when currentPage changes. Swipes and tab-driven animations both
        // reach profilePage through this one path.
        snapshotFlow {
            pagerState.currentPage
        }.collect { currentPage ->
            appStateViewModel.profilePage.intValue = currentPage
        }
    }

    TopBarManager.SetupTopBar(
        title = context.getString(R.string.profile),
        navigationIconResId = R.drawable.ic_menu,
        onNavigationIconClick = {
            NavDrawerManager.toggleDrawer()
        }
    )

    // While the drawer is open, back only closes it. Otherwise navigate pushes HomeDestination as
    // a new back stack entry instead of popping this screen.
    BackHandler {
        if (NavDrawerManager.isOpen()) {
            NavDrawerManager.toggleDrawer()
        } else {
            navController.navigate(HomeDestination.route)
        }
    }

    // The sheet is composed only while its state is visible. Its content comes from
    // profileViewModel fields that are set outside this screen.
    if (profileViewModel.bottomSheetState.visible) {
        InfoBottomSheetFavorite(
            activityItem = profileViewModel.activityItem,
            sheetState = profileViewModel.bottomSheetState,
            listenedDataString = profileViewModel.listenedString,
            percentListened = profileViewModel.percentListened,
            onClickShare = profileViewModel.onClickShare
        )
    }

    if (appStateViewModel.showLoginDialog.value) {
        // isShown receives the MutableState itself, so the dialog can hide itself by writing to
        // it.
        BasicAlertDialog(
            isShown = appStateViewModel.showLoginDialog,
            title = stringResource(id = R.string.favorite),
            subTitle = stringResource(id = R.string.login_to_favorite),
            positiveText = stringResource(id = R.string.log_in),
            onClick = {
                goToStartActivity(context)
            }
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(primaryBright)
            .topPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(14.dp))
        Image(
            painter = painterResource(id = R.drawable.ic_profile_fragment),
            contentDescription = stringResource(R.string.icon_profile),
            modifier = Modifier.size(58.dp)
        )
        Spacer(modifier = Modifier.height(10.dp))
        // A null email shows as an empty line because of orEmpty, not as the text "null".
        if (AppPreferences.isUserLogged) {
            Text(
                text = AppPreferences.email.orEmpty(),
                color = Color.White,
                fontSize = LocalDim.current.font_size_18,
                textAlign = TextAlign.Center
            )
        } else {
            // Opens the start activity, the same action as the login dialog's positive button.
            Button(
                onClick = {
                    goToStartActivity(context)
                },
                shape = RoundedCornerShape(5.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                border = BorderStroke(LocalDim.current.dimens_1, Color.White),
                contentPadding = PaddingValues(0.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(30.dp)
                    .padding(horizontal = LocalDim.current.dimens_16)
            ) {
                Text(
                    text = context.getString(R.string.login),
                    color = Color.White,
                    fontSize = 12.sp,
                    lineHeight = 31.sp,
                    letterSpacing = 0.sp
                )
            }
        }
        if (AppPreferences.isUserSubscribed()) {
            Spacer(modifier = Modifier.height(24.dp))
            // A null or empty expiry date shows the generic resource text. Otherwise, with "1-2-3
            // x", the space is at index 5, removeRange(5, 7) leaves "1-2-3", and the output is
            // "Subscription valid until 1.2.3.". With no space, indexOf gives -1, takeIf turns
            // that into null, the start falls back to the length, and nothing is removed.
            Text(
                // Drops the part after the first space and uses dots as date separators
                text = if (AppPreferences.getSubscriptionExpDate().isNullOrEmpty())
                    stringResource(R.string.subscription_valid)
                else
                    "Subscription valid until ${
                        (AppPreferences.getSubscriptionExpDate()?.removeRange(
                            AppPreferences.getSubscriptionExpDate()?.indexOf(" ")?.takeIf { it >= 0 } ?: AppPreferences.getSubscriptionExpDate()?.length ?: 0,
                            AppPreferences.getSubscriptionExpDate()?.length ?: 0,
                        ))?.replace("-", ".")
                    }.",
                modifier = Modifier.alpha(0.5f),
                color = Color.White,
                fontSize = LocalDim.current.font_size_12,
                textAlign = TextAlign.Center
            )
        } else {
            Spacer(modifier = Modifier.height(10.dp))
            // launchBuyPremium is a suspend function, so it must run in a coroutine. It uses the
            // screen's scope and ends if the screen is disposed.
            Button(
                onClick = {
                    coroutineScope.launch {
                        context.launchBuyPremium()
                    }
                },
                shape = RoundedCornerShape(LocalDim.current.dimens_5),
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                border = BorderStroke(LocalDim.current.dimens_1, Color.White),
                contentPadding = PaddingValues(0.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(LocalDim.current.dimens_30)
                    .padding(horizontal = LocalDim.current.dimens_16)
            ) {
                Text(
                    text = context.getString(R.string.buy_premium),
                    color = Color.White,
                    fontSize = 12.sp,
                    lineHeight = 31.sp,
                    letterSpacing = 0.sp
                )
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
        // The clicked tab index goes straight to the pager. The highlight follows profileTab only
        // after the pager's currentPage changes.
        ProfileTab(
            modifier = Modifier.fillMaxWidth()
                .padding(horizontal = LocalDim.current.dimens_16),
            iconsActive = activeIcons,
            iconsInactive = inactiveIcons,
            onTabClicked = {
                coroutineScope.launch {
                    // Launched so that the animated scroll can suspend. If another tab is clicked
                    // during the animation, the newer scroll takes over the pager.
                    scrollProfilePage(
                        pagerState,
                        it
                    )
                }
            },
            selectedTab = profileTab
        )
        Spacer(modifier = Modifier.height(16.dp))
        // Each page is composed when needed by the pager. The page number picks the content, so
        // the branches must stay in step with pageCount.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            flingBehavior = flingBehavior,
        ) { page ->
            when (page) {
                0 -> Activities(navigator)
                1 -> Favorites(navigator)
                // Only the achievements page receives pagerState, besides the navigator that every
                // page gets.
                2 -> AchievementGroupScreen(pagerState, navigator)
            }
        }
    }
}

/** Scrolls the profile pager to the tab that was clicked. */
suspend fun scrollProfilePage(pagerState: PagerState, page: Int) {
    // Suspends until the animation ends, or until it is cancelled by another scroll or by the
    // caller's scope.
    pagerState.animateScrollToPage(page)
}

/** Opens the payment sheet (the paywall). */
suspend fun Context.launchBuyPremium() {
    // Runs in the profile screen's coroutine scope, so the call is cancelled if it suspends while
    // the screen leaves composition.
    PaymentManager.openPaymentSheet()
}
