package com.app.features.view.composables

import com.ramcosta.composedestinations.spec.DestinationSpec
import com.ramcosta.composedestinations.spec.NavGraphSpec
import com.ramcosta.composedestinations.spec.Route
import com.ramcosta.composedestinations.utils.startDestination

/**
 * A navigation graph of NavGraphs.kt: its route, the route it starts at, its destinations and the
 * graphs nested in it.
 */
data class NavGraph(
    override val route: String,
    override val startRoute: Route,
    val destinations: List<DestinationSpec<*>>,
    override val nestedNavGraphs: List<NavGraph> = emptyList()
) : NavGraphSpec {
    override val destinationsByRoute: Map<String, DestinationSpec<*>> = destinations.associateBy { it.route }
}

/** The destination itself, or the destination a graph starts at (following nested start graphs). */
val Route.startAppDestination: DestinationSpec<*>
    get() = startDestination
