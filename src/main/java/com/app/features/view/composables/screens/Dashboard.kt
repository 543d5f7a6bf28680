package com.app.features.view.composables.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.navigation.compose.rememberNavController
import com.app.features.util.NavDrawerManager
import com.app.features.view.composables.NavGraphs
import com.app.features.view.composables.components.BottomBar
import com.app.features.view.composables.navigation.MainNavGraph
import com.ramcosta.composedestinations.DestinationsNavHost
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/** The main graph's navigator, for the dashboard's tabs (which navigate their own graph otherwise). */
val LocalMainNavigator: ProvidableCompositionLocal<DestinationsNavigator> =
    staticCompositionLocalOf { error("LocalMainNavigator is provided by Dashboard") }

/**
 * The main graph's start: the dashboard's tabs (Home, Sessions, Playlists, Profile) above the
 * bottom bar that switches between them.
 */
@MainNavGraph(start = true)
@Composable
fun Dashboard(navigator: DestinationsNavigator) {
    val navController = rememberNavController()

    // The drawer's entries navigate the main graph through this navigator.
    LaunchedEffect(navigator) {
        NavDrawerManager.navigator = navigator
    }

    CompositionLocalProvider(LocalMainNavigator provides navigator) {
        Column(modifier = Modifier.fillMaxSize()) {
            DestinationsNavHost(
                navGraph = NavGraphs.dashboard,
                modifier = Modifier.weight(1f),
                navController = navController
            )
            BottomBar(navController)
        }
    }
}
