/*
 * Shows the terms of use as a scrollable page in the start flow, with a title and the terms text
 * in the primary colour. Back pops the page, and opening it is recorded with the analytics
 * tracker.
 */
package com.app.features.view.composables.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.app.R
import com.app.features.util.AnalyticsManager
import com.app.features.view.composables.navigation.StartNavGraph
import com.app.ui.theme.primaryBright
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import unnamed.LocalDim

/** The terms of use, in the start flow (which has no top bar): a title and the terms' text. */
@StartNavGraph
@Composable
fun Terms(navigator: DestinationsNavigator) {
    // Back simply pops the page; the start flow has no top bar to provide a back icon.
    BackHandler { navigator.popBackStack() }
    LaunchedEffect(Unit) {
        AnalyticsManager.trackOpenPage("Terms")
    }
    // Modifier order matters here. The status bar inset comes before verticalScroll and stays
    // fixed, while the padding after it belongs to the scrolled content and moves with the text.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(LocalDim.current.dimens_16)
    ) {
        Text(
            text = stringResource(R.string.terms_of_use),
            color = primaryBright,
            fontSize = LocalDim.current.font_size_20,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = stringResource(R.string.terms_text),
            modifier = Modifier.padding(top = LocalDim.current.dimens_16),
            color = primaryBright,
            fontSize = LocalDim.current.font_size_14
        )
    }
}
