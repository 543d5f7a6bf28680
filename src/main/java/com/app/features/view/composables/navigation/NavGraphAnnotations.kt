package com.app.features.view.composables.navigation

import com.ramcosta.composedestinations.annotation.NavGraph
import com.ramcosta.composedestinations.annotation.RootNavGraph

/**
 * Marks a screen of the start graph (NavGraphs.start, route "start"). The graphs are written by
 * hand in NavGraphs.kt, so these annotations only document where each screen belongs.
 */
@RootNavGraph
@NavGraph
annotation class StartNavGraph(val start: Boolean = false)

/** Marks a screen of the main graph (NavGraphs.main, route "main"), the root graph's start. */
@RootNavGraph(start = true)
@NavGraph
annotation class MainNavGraph(val start: Boolean = false)

/** Marks a tab screen of the dashboard graph (NavGraphs.dashboard, route "dashboard"). */
@RootNavGraph
@NavGraph
annotation class DashboardNavGraph(val start: Boolean = false)
