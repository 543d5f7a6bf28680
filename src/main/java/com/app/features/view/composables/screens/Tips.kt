/*
 * Sets up the top bar with a back icon, records the page opening, and hands the tips text to
 * TextPage to draw. Both the back icon and the system back button pop the page.
 */
package com.app.features.view.composables.screens

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.res.stringResource
import com.app.R
import com.app.features.util.AnalyticsManager
import com.app.features.util.TopBarManager
import com.app.features.view.composables.navigation.MainNavGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/** "Tips" from the side menu: advice on getting the most from the sessions. */
@MainNavGraph
@Composable
fun Tips(navigator: DestinationsNavigator) {
    TopBarManager.SetupTopBar(
        title = stringResource(R.string.tips),
        navigationIconResId = R.drawable.ic_back,
        onNavigationIconClick = { navigator.popBackStack() }
    )
    // System back and the top bar icon do the same thing: pop this page.
    BackHandler { navigator.popBackStack() }
    LaunchedEffect(Unit) {
        AnalyticsManager.trackOpenPage("Tips")
    }
    // TextPage lays out the body; this screen only provides the string.
    TextPage(text = stringResource(R.string.tips_text))
}
