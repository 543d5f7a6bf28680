/*
 * Renders a favorites screen with a header and one of three bodies, chosen on each recomposition:
 * a list of favorite sessions, an empty-state message, or a login prompt with a button. Both view
 * models are taken from the hosting activity's store, so their state is shared with any other
 * screen that asks the same owner. Favorites are requested once when the screen enters composition
 * and then observed as lifecycle-aware state. Tapping a row starts playback in a coroutine bound
 * to this composable, and each row's toggle callback changes that session's favorite status
 * through the sessions view model.
 */
package com.app.features.view.composables.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.R
import com.app.core.extension.clickableNoRipple
import com.app.core.extension.findActivity
import com.app.features.util.AnalyticsManager
import com.app.features.util.AppPreferences
import com.app.features.util.goToStartActivity
import com.app.features.view.composables.components.FavoriteItem
import com.app.features.viewModel.PlayerViewModel
import com.app.features.viewModel.SessionsViewModel
import com.app.ui.theme.velvet
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.launch
import unnamed.LocalDim

@Composable
fun Favorites(navigator: DestinationsNavigator) {
    val dimens = LocalDim.current
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Passing the activity as the store owner, rather than relying on the default local owner,
    // scopes both view models to the activity; the unchecked cast throws at runtime if the found
    // object is not a ViewModelStoreOwner.
    val viewModelStoreOwner = context.findActivity() as ViewModelStoreOwner
    val sessionsViewModel: SessionsViewModel = viewModel(viewModelStoreOwner)
    val playerViewModel: PlayerViewModel = viewModel(viewModelStoreOwner)

    // Collection runs only while the lifecycle is at least STARTED, and each new list emitted by
    // favoriteSessions recomposes the screen with it.
    val favorites = sessionsViewModel.favoriteSessions.collectAsStateWithLifecycle()

    // Keyed on Unit, this effect runs once per entry into composition, not on recomposition.
    // Leaving the screen and coming back repeats both the fetch and the page-open analytics event.
    LaunchedEffect(Unit) {
        sessionsViewModel.getFavorites()
        AnalyticsManager.trackOpenPage("Favorites Page")
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = dimens.dimens_16),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.star_filled_faded),
                contentDescription = null,
                modifier = Modifier.size(dimens.dimens_16),
                contentScale = ContentScale.Fit
            )
            Spacer(modifier = Modifier.width(4.dp))
            Text(
                text = stringResource(R.string.favorites),
                color = Color.White,
                fontSize = dimens.font_size_16,
                letterSpacing = (-0.01).sp,
                lineHeight = 23.sp
            )
        }
        // This fixed gap separates the header from whichever of the three bodies follows.
        Spacer(modifier = Modifier.height(13.dp))
        // Login status is checked before the list, so a logged-out user sees the login prompt even
        // when favorites still holds items.
        if (AppPreferences.isUserLogged) {
            // An empty list, including the value held before getFavorites delivers anything, shows
            // the empty-state message instead of the list.
            if (favorites.value.isNotEmpty()) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize()
                ) {
                    // No key is given, so rows are identified by position. The trailing lambda
                    // passed to FavoriteItem calls toggleFavorite for that row's session.
                    items(favorites.value) { favorite ->
                        FavoriteItem(Modifier.clickableNoRipple {
                            // This scope is cancelled when the screen leaves composition, so any
                            // work still suspended inside playSession at that moment is cancelled
                            // with it.
                            coroutineScope.launch {
                                playerViewModel.playSession(context, favorite, navigator)
                            }
                        },
                            favorite) { sessionsViewModel.toggleFavorite(favorite) }
                    }
                }
            } else {
                // weight(1f) makes this message fill the height left below the header, and the
                // centered arrangement places the icon and text in the middle of that space.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f)
                        .padding(horizontal = dimens.dimens_16),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(R.drawable.star_filled_faded),
                        contentDescription = null,
                        modifier = Modifier.size(134.dp),
                        contentScale = ContentScale.Fit
                    )
                    Spacer(modifier = Modifier.height(44.dp))
                    Text(
                        text = stringResource(R.string.no_sessions_in_favorites),
                        color = Color.White,
                        fontSize = 18.sp,
                        letterSpacing = (-0.01).sp,
                        lineHeight = 23.sp
                    )
                }
            }
        } else {
            // Weighted children are measured after unweighted ones, so this block takes only the
            // height left after the header, the button and the bottom spacer. That keeps the
            // button pinned near the bottom.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(R.drawable.star_filled_faded),
                    contentDescription = null,
                    modifier = Modifier.size(134.dp),
                    contentScale = ContentScale.Fit
                )
                Spacer(modifier = Modifier.height(44.dp))
                Text(
                    text = stringResource(R.string.login_to_unlock_favorites),
                    color = Color.White,
                    fontSize = 18.sp,
                    letterSpacing = (-0.01).sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 23.sp
                )
            }
            // The click passes the current context to goToStartActivity and does nothing else on
            // this screen.
            Button(
                onClick = { goToStartActivity(context) },
                Modifier
                    .fillMaxWidth()
                    .height(dimens.dimens_56)
                    .padding(horizontal = dimens.dimens_16),
                shape = RoundedCornerShape(dimens.dimens_16),
                colors = ButtonDefaults.buttonColors(
                    containerColor = velvet
                )
            ) {
                Text(
                    text = context.getString(R.string.log_in),
                    color = Color.White,
                    fontSize = dimens.font_size_20
                )
            }
            // This spacer keeps the login button 27 dp above the bottom edge of the column.
            Spacer(modifier = Modifier.height(27.dp))
        }
    }
}
