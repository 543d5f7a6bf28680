/*
 * Shows a search box over the session catalogue and lists each session whose name contains the
 * typed text. The sessions come from the activity-scoped SessionsViewModel. They are fetched only
 * if that list is still empty, and are filtered again on every recomposition. Each match is drawn
 * with SessionRow, and SessionSheets supplies the info sheet and dialogs those rows open. Both
 * read the navigator from LocalMainNavigator, which this screen provides around them.
 */
package com.app.features.view.composables.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.R
import com.app.core.extension.findActivity
import com.app.core.extension.topPadding
import com.app.features.util.AnalyticsManager
import com.app.features.util.TopBarManager
import com.app.features.view.composables.navigation.MainNavGraph
import com.app.features.viewModel.SessionsViewModel
import com.app.ui.theme.primaryBright
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import unnamed.LocalDim

/** Finds sessions of the catalogue by name; each found session is a session row to play. */
@MainNavGraph
@Composable
fun SearchScreen(navigator: DestinationsNavigator) {
    val context = LocalContext.current
    // Scoped to the activity, so this is the same view model instance the sessions screen and
    // every SessionRow use, and the list is shared.
    val sessionsViewModel: SessionsViewModel = viewModel(context.findActivity() as ViewModelStoreOwner)
    val sessions by sessionsViewModel.sessionsList.collectAsState()
    var query by remember { mutableStateOf("") }

    TopBarManager.SetupTopBar(
        title = stringResource(R.string.search),
        navigationIconResId = R.drawable.ic_back,
        onNavigationIconClick = { navigator.popBackStack() }
    )
    BackHandler { navigator.popBackStack() }

    LaunchedEffect(Unit) {
        AnalyticsManager.trackOpenPage("Search")
        // Skips the request when the sessions screen has already filled the list, so opening
        // search does not fetch again.
        if (sessionsViewModel.sessionsList.value.isEmpty()) sessionsViewModel.getSessions()
    }

    // A blank query yields no rows rather than the whole catalogue. For example, " calm " is
    // trimmed to "calm" and matches "Deep Calm" case-insensitively. A session with a null
    // audioFileName never matches.
    val found = if (query.isBlank()) emptyList()
    else sessions.filter { it.audioFileName?.contains(query.trim(), ignoreCase = true) == true }

    // SessionRow and SessionSheets read LocalMainNavigator for play and paywall navigation, so
    // they must sit inside this provider.
    CompositionLocalProvider(LocalMainNavigator provides navigator) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(primaryBright)
                .topPadding()
        ) {
            TextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(LocalDim.current.dimens_16),
                placeholder = { Text(stringResource(R.string.search_sessions)) },
                singleLine = true,
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.White,
                    unfocusedContainerColor = Color.White
                )
            )
            // The message needs a typed query, so an empty search box shows neither rows nor "no
            // sessions found".
            if (query.isNotBlank() && found.isEmpty()) {
                Text(
                    text = stringResource(R.string.no_sessions_found),
                    modifier = Modifier.padding(LocalDim.current.dimens_16),
                    color = Color.White
                )
            }
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                items(found, key = { it.id ?: 0 }) { item ->
                    SessionRow(sessionItem = item, index = -1)
                }
            }
        }
        // Placed outside the Column but inside the provider, so the sheet and dialogs draw over
        // the list and can still navigate.
        SessionSheets()
    }
}
