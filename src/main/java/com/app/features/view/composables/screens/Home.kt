/*
 * Home reads its whole feed from HomeViewModel's state flows and lays it out as one LazyColumn,
 * with the drawer, offline and loading layers stacked over it in a Box. User actions go back to
 * view models rather than to local state. The chips call selectFeeling, or setTimeFrame followed
 * by getPopularSessions, and swipes and dismiss buttons call featuredSessionDismissed. A category
 * tap writes the pager page to AppStateViewModel before navigating the tab host's NavController.
 * Playback uses the main graph's navigator from LocalMainNavigator, so Home must be composed under
 * Dashboard's provider.
 */
package com.app.features.view.composables.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.app.R
import com.app.core.extension.clickableNoRipple
import com.app.core.extension.findActivity
import com.app.core.extension.topPadding
import com.app.features.model.FeaturedNewSession
import com.app.features.model.FeelingTag
import com.app.features.model.SessionItem
import com.app.features.model.TimeFrameType
import com.app.features.util.AnalyticsManager
import com.app.features.util.AppPreferences
import com.app.features.util.NavDrawerManager
import com.app.features.util.TopBarManager
import com.app.features.view.composables.components.FeaturedSessionCard
import com.app.features.view.composables.components.LoadingLayout
import com.app.features.view.composables.components.NewSessionCard
import com.app.features.view.composables.components.OnLifecycleEvent
import com.app.features.view.composables.components.PaymentBanner
import com.app.features.view.composables.destinations.SessionsScreenDestination
import com.app.features.view.composables.items.CategoryItem
import com.app.features.view.composables.navigation.DashboardNavGraph
import com.app.features.viewModel.AppStateViewModel
import com.app.features.viewModel.HomeViewModel
import com.app.features.viewModel.PlayerViewModel
import com.app.features.viewModel.SessionsViewModel
import com.app.ui.theme.primaryBright
import com.app.ui.theme.velvet
import kotlinx.coroutines.launch
import unnamed.LocalDim

/**
 * The dashboard's first tab: the premium banner, the featured and new session cards, the feeling
 * picker with its suggested sessions, the popular sessions of a time frame, the free sessions and
 * the popular categories.
 */
@DashboardNavGraph(start = true)
@Composable
fun Home(navController: NavController) {
    val context = LocalContext.current
    // Each view model below is taken from this activity store, so Home shares the same instances
    // with every screen that scopes to the activity the same way.
    val activity = context.findActivity() as ViewModelStoreOwner
    val homeViewModel: HomeViewModel = viewModel(activity)
    // Read here only for its category list, to turn a tapped category into a pager page.
    val sessionsViewModel: SessionsViewModel = viewModel(activity)
    val appStateViewModel: AppStateViewModel = viewModel(activity)
    val playerViewModel: PlayerViewModel = viewModel(activity)
    // Throws unless Dashboard's provider is above; playSession gets this navigator so the player
    // opens on the main graph and not inside the tab host.
    val mainNavigator = LocalMainNavigator.current
    val coroutineScope = rememberCoroutineScope()

    // Each collected value recomposes Home when its flow emits; an empty list simply draws no rows
    // for that section.
    val featuredNewSessions by homeViewModel.featuredNewSessions.collectAsState()
    val popularSessions by homeViewModel.popularSessions.collectAsState()
    val freeSessions by homeViewModel.freeSession.collectAsState()
    val suggestedSessions by homeViewModel.suggestedSessions.collectAsState()
    val popularCategories by homeViewModel.popularCategories.collectAsState()
    val feeling by homeViewModel.feeling.collectAsState()
    val timeFrame by homeViewModel.topSessionsFilter.collectAsState()
    val isLoading by homeViewModel.isLoading.collectAsState()
    // Chooses both the overlay drawn over the list and which call is made on resume.
    val hasInternet by homeViewModel.hasInternet.collectAsState()

    // The menu icon toggles the drawer held by the shared NavDrawerManager, whose navigator
    // Dashboard sets.
    TopBarManager.SetupTopBar(
        title = stringResource(R.string.app_name),
        navigationIconResId = R.drawable.ic_menu,
        onNavigationIconClick = { NavDrawerManager.toggleDrawer() }
    )

    // Enabled only while the drawer is open, so otherwise the back press reaches the navigation
    // host as usual.
    BackHandler(enabled = NavDrawerManager.isOpen()) {
        NavDrawerManager.closeNavDrawer()
    }

    // Keyed on Unit, so the page is reported once each time Home enters composition and not on
    // recompositions.
    LaunchedEffect(Unit) {
        AnalyticsManager.trackOpenPage("Home Page")
    }

    // Each time Home is shown again (tab, back to the app): offline, the feed is asked for again;
    // online, the calls that failed are retried.
    OnLifecycleEvent { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) {
            // Reads the flow's value at the moment of resume instead of the collected hasInternet,
            // so it acts on the latest connectivity state.
            if (homeViewModel.hasInternet.value) homeViewModel.getFailedCalls() else homeViewModel.getHomeData()
        }
    }

    // Shared by the featured card and the new-session cards. The launch runs in Home's composition
    // scope, so it is cancelled if Home leaves composition first.
    val playFeatured: (FeaturedNewSession) -> Unit = { featured ->
        // Reported only when it plays: a locked session opens the paywall instead.
        if (featured.session.free == true || AppPreferences.isUserSubscribed()) homeViewModel.featuredSessionPlayed(featured)
        coroutineScope.launch { playSession(featured.session, mainNavigator, playerViewModel) }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(primaryBright)
            .topPadding()
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(vertical = LocalDim.current.dimens_16),
            verticalArrangement = Arrangement.spacedBy(LocalDim.current.dimens_8)
        ) {
            // Read during composition, so the banner appears only for users who are not subscribed
            // at that moment.
            if (!AppPreferences.isUserSubscribed()) {
                item { PaymentBanner() }
            }

            // The first card is the featured one, the others new sessions; a swipe dismisses one.
            itemsIndexed(featuredNewSessions, key = { _, it -> "featured-${it.featuredId}" }) { index, featured ->
                val dismissState = rememberSwipeToDismissBoxState(confirmValueChange = {
                    if (it != SwipeToDismissBoxValue.Settled) homeViewModel.featuredSessionDismissed(featured)
                    true
                })
                // confirmValueChange accepts every change and reports dismissal for any value
                // other than Settled, so a swipe in either direction removes the card through the
                // view model; the empty background shows nothing behind the moving card.
                SwipeToDismissBox(state = dismissState, backgroundContent = {}) {
                    // Position decides the card type: after the first item is dismissed, the next
                    // one moves to index 0 and is drawn as FeaturedSessionCard.
                    if (index == 0) {
                        FeaturedSessionCard(
                            session = featured,
                            onClick = { playFeatured(featured) },
                            onDismiss = { homeViewModel.featuredSessionDismissed(featured) }
                        )
                    } else {
                        NewSessionCard(
                            session = featured,
                            onClick = { playFeatured(featured) },
                            onDismiss = { homeViewModel.featuredSessionDismissed(featured) }
                        )
                    }
                }
            }

            // The feeling picker and its suggested rows are built only for logged-in users.
            if (AppPreferences.isUserLogged) {
                item { SectionTitle(stringResource(R.string.how_are_you_feeling)) }
                item {
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = LocalDim.current.dimens_16),
                        horizontalArrangement = Arrangement.spacedBy(LocalDim.current.dimens_8)
                    ) {
                        // None gets no chip, so while the feeling is None no chip shows as
                        // selected; each chip's label is the enum entry's name as written.
                        items(FeelingTag.entries.filter { it != FeelingTag.None }) { tag ->
                            FilterChip(
                                selected = tag == feeling,
                                onClick = { homeViewModel.selectFeeling(tag) },
                                label = { Text(tag.name, color = Color.White) },
                                colors = FilterChipDefaults.filterChipColors(selectedContainerColor = velvet)
                            )
                        }
                    }
                }
                // Row keys take the section as prefix, so the same session can be listed under
                // suggested, popular and free without duplicate keys, which LazyColumn rejects.
                sessionRows("suggested", suggestedSessions)
            }

            item { SectionTitle(stringResource(R.string.popular_sessions)) }
            item {
                LazyRow(
                    contentPadding = PaddingValues(horizontal = LocalDim.current.dimens_16),
                    horizontalArrangement = Arrangement.spacedBy(LocalDim.current.dimens_8)
                ) {
                    // One chip per TimeFrameType; a tap sets the frame first and then asks for the
                    // popular list again.
                    items(TimeFrameType.entries) { frame ->
                        FilterChip(
                            selected = frame == timeFrame,
                            onClick = {
                                homeViewModel.setTimeFrame(frame)
                                homeViewModel.getPopularSessions()
                            },
                            label = { Text(stringResource(timeFrameLabel(frame)), color = Color.White) },
                            colors = FilterChipDefaults.filterChipColors(selectedContainerColor = velvet)
                        )
                    }
                }
            }
            sessionRows("popular", popularSessions)

            item { SectionTitle(stringResource(R.string.free_sessions)) }
            sessionRows("free", freeSessions)

            // Only the categories section is hidden when empty; the popular and free headers show
            // even with no rows under them.
            if (popularCategories.isNotEmpty()) {
                item { SectionTitle(stringResource(R.string.popular_categories)) }
                item {
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = LocalDim.current.dimens_16),
                        horizontalArrangement = Arrangement.spacedBy(LocalDim.current.dimens_8)
                    ) {
                        // indexOfFirst gives -1 when the category is not in the sessions list yet,
                        // and then the pager page is left alone while the navigation still
                        // happens; with categories [A, B, C], tapping C sets page 2.
                        items(popularCategories) { category ->
                            // A category opens the sessions tab at that category's page.
                            CategoryItem(
                                modifier = Modifier.size(LocalDim.current.dimens_150),
                                item = category,
                                onItemClick = {
                                    val page = sessionsViewModel.categoryList.value.indexOfFirst { it.id == category.id }
                                    if (page >= 0) appStateViewModel.updateSessionsPagerPage(page)
                                    navController.navigate(SessionsScreenDestination.route)
                                }
                            )
                        }
                    }
                }
            }
        }

        // The offline text takes priority, so the loader is not drawn while offline even if
        // isLoading is true.
        if (!hasInternet) {
            Text(
                text = stringResource(R.string.no_internet_connection),
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(LocalDim.current.dimens_16),
                color = Color.White
            )
        } else if (isLoading) {
            // Drawn over the list inside the Box rather than replacing it, so the loaded sections
            // stay visible under it.
            LoadingLayout(false, Color.White)
        }

        // Drawn last so it takes the taps on the content while the drawer is open; a tap closes it.
        if (NavDrawerManager.isOpen()) {
            Box(Modifier.fillMaxSize().clickableNoRipple { NavDrawerManager.closeNavDrawer() })
        }
    }

    SessionSheets()
}

/** The sessions of one Home section, as session rows. */
private fun LazyListScope.sessionRows(section: String, sessions: List<SessionItem>) {
    // Every row gets -1 as its index, whatever its position in the section.
    items(sessions, key = { "$section-${it.id}" }) { item ->
        SessionRow(sessionItem = item, index = -1)
    }
}

/**
 * The shared header style for every Home section, indented to match the rows' horizontal padding.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = LocalDim.current.dimens_16, vertical = LocalDim.current.dimens_8),
        color = Color.White,
        fontSize = LocalDim.current.font_size_18,
        fontWeight = FontWeight.Bold
    )
}

/**
 * An exhaustive when with no else branch, so adding a TimeFrameType stops compiling until it has a
 * label.
 */
private fun timeFrameLabel(frame: TimeFrameType): Int = when (frame) {
    TimeFrameType.Week -> R.string.this_week
    TimeFrameType.Month -> R.string.this_month
    TimeFrameType.AllTime -> R.string.all_time
}
