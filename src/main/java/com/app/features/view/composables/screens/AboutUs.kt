/*
 * Builds the About us screen in two parts. AboutUs sets up the top bar, back handling and a
 * one-time analytics event, then hands the layout to TextPage. TextPage is internal, so any screen
 * in the module can use it to show a scrolling page of text.
 */
package com.app.features.view.composables.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.app.R
import com.app.core.extension.topPadding
import com.app.features.util.AnalyticsManager
import com.app.features.util.TopBarManager
import com.app.features.view.composables.components.BackgroundImage
import com.app.features.view.composables.navigation.MainNavGraph
import com.app.ui.theme.primaryBright
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import unnamed.LocalDim

/** "About us" from the side menu: the app's text about its makers. */
@MainNavGraph
@Composable
fun AboutUs(navigator: DestinationsNavigator) {
    // The back icon pops the back stack, the same as system back below.
    TopBarManager.SetupTopBar(
        title = stringResource(R.string.about_us),
        navigationIconResId = R.drawable.ic_back,
        onNavigationIconClick = { navigator.popBackStack() }
    )
    // Makes system back pop this navigator's stack instead of running the default back behavior.
    BackHandler { navigator.popBackStack() }
    // Keyed on Unit, so the page-open event is sent once each time the screen enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsManager.trackOpenPage("About Us")
    }
    TextPage(text = stringResource(R.string.about_us_text))
}

/** A page of text over the app's background, below the top bar, scrolling when it is long. */
@Composable
internal fun TextPage(text: String) {
    // topPadding keeps the content clear of the top bar; the primaryBright background lies under
    // the background image.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(primaryBright)
            .topPadding()
    ) {
        // Composed before the text, so it is drawn underneath it.
        BackgroundImage()
        // verticalScroll comes before padding, so the padding scrolls together with the text.
        Text(
            text = text,
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(LocalDim.current.dimens_16),
            color = Color.White,
            fontSize = LocalDim.current.font_size_16
        )
    }
}
