/*
 * Declares the five tab destinations, none of which takes arguments. Each route is just its
 * baseRoute, so navigating to the destination object itself matches the route directly. Each
 * Content renders its screen with the navController from DestinationScope, not with
 * destinationsNavigator.
 */
package com.app.features.view.composables.destinations

import androidx.compose.runtime.Composable
import com.app.features.view.composables.screens.Book
import com.app.features.view.composables.screens.Home
import com.app.features.view.composables.screens.PlaylistsListScreen
import com.app.features.view.composables.screens.ProfileScreen
import com.app.features.view.composables.screens.SessionsScreen
import com.ramcosta.composedestinations.scope.DestinationScope

// The tabs of NavGraphs.dashboard, hosted by Dashboard above its BottomBar. Their screens take the
// dashboard's own NavController; the main graph's navigator is LocalMainNavigator.

object BookDestination : DirectionDestination {
    /**
     * These route strings have to stay distinct from every other route in the graph, because they
     * are the only key that Navigation matches on.
     */
    override val baseRoute = "book"
    override val route = baseRoute

    /**
     * Content takes DestinationScope<Unit> because a tab has no navigation arguments to read.
     */
    @Composable
    override fun DestinationScope<Unit>.Content() = Book(navController)
}

object HomeDestination : DirectionDestination {
    override val baseRoute = "home"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = Home(navController)
}

object PlaylistsListScreenDestination : DirectionDestination {
    override val baseRoute = "playlists_list_screen"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = PlaylistsListScreen(navController)
}

object ProfileScreenDestination : DirectionDestination {
    override val baseRoute = "profile_screen"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = ProfileScreen(navController)
}

object SessionsScreenDestination : DirectionDestination {
    override val baseRoute = "sessions_screen"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = SessionsScreen(navController)
}
