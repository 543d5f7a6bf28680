/*
 * Draws the app's bottom navigation row and the tab items inside it. BottomBar reads the current
 * destination from the NavController and walks the BottomBarDestination entries. It skips the book
 * tab outside two build flavors and gives each item a selected flag and a click action. Tapping an
 * unselected tab pops back to it if its route is already on the back stack, and otherwise
 * navigates to it. BottomBarNavigationItem ignores taps on the selected tab and fades its icon and
 * label between full and 40% opacity.
 */
package com.app.features.view.composables.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.app.BuildConfig
import com.app.R
import com.app.core.extension.clickableNoRipple
import com.app.features.view.composables.NavGraphs
import com.app.features.view.composables.startAppDestination
import com.app.features.view.composables.navigation.BottomBarDestination
import com.app.ui.theme.purpleGradient
import com.ramcosta.composedestinations.navigation.navigate
import com.ramcosta.composedestinations.navigation.popBackStack
import com.ramcosta.composedestinations.utils.currentDestinationAsState
import com.ramcosta.composedestinations.utils.isRouteOnBackStack
import unnamed.LocalDim

/**
 * Main application bottom bar. It uses the currently active destination to provide visual
 * indication of what is selected.
 */
@Composable
fun BottomBar(navController: NavController) {
    // Before the controller reports a destination, fall back to the dashboard graph's start
    // destination so one tab is highlighted on the first composition.
    val currentDestination =
        navController.currentDestinationAsState().value ?: NavGraphs.dashboard.startAppDestination
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(LocalDim.current.dimens_68)
            .background(brush = purpleGradient),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        for (destination in BottomBarDestination.entries) {
            // This is evaluated during composition, so the onClick lambda below uses the
            // back-stack state captured at the latest recomposition rather than querying it at tap
            // time.
            val isCurrentDestinationOnBackStack =
                navController.isRouteOnBackStack(destination.direction)
            // The book tab is only shown for the listed apps
            if (destination.label == R.string.book &&
                !listOf("innerPowerHypnobirthing", "menopauseMeditations").contains(BuildConfig.FLAVOR)
            ) continue
            // A tab counts as selected only when the current destination equals its direction, so
            // exactly one tab is highlighted when the destination matches an entry, and none
            // otherwise.
            BottomBarNavigationItem(selected = currentDestination == destination.direction,
                onClick = {
                    when {
                        isCurrentDestinationOnBackStack -> {
                            // With inclusive = false the tab's own destination stays and only the
                            // screens above it are removed, so the user returns to the existing
                            // instance of that tab.
                            navController.popBackStack(
                                destination.direction,
                                inclusive = false
                            )
                        }

                        else -> navController.navigate(destination.direction) {
                            // Single-top avoids stacking a second copy of the destination when it
                            // is already at the top of the back stack.
                            launchSingleTop = true
                        }
                    }
                },
                icon = destination.icon,
                label = destination.label)
        }
    }
}

@Composable
fun BottomBarNavigationItem(
    selected: Boolean, onClick: () -> Unit, icon: Int, label: Int,
) {
    // For example, when this tab loses selection the alpha animates from 1 to 0.4 over 200 ms, and
    // it animates back when the tab is selected again.
    val targetAlpha = if (selected) 1f else .4f
    val animatedAlpha by animateFloatAsState(
        targetValue = targetAlpha,
        animationSpec = tween(200),
        label = "animatedAlpha"
    )
    // Home and profile icons are drawn at 1.17 times the 40dp box (about 46.8dp) and all others at
    // 0.85 (34dp). The scale modifier only changes drawing, not the measured layout size.
    val hasLargeIcon = label == R.string.home || label == R.string.profile
    Column(modifier = Modifier.clickableNoRipple {
        // Re-tapping the active tab does nothing, so it never triggers a pop or navigation to
        // itself.
        if (!selected) {
            onClick.invoke()
        }
    }, verticalArrangement = Arrangement.SpaceAround, horizontalAlignment = Alignment.CenterHorizontally) {
        Image(
            painter = painterResource(id = icon),
            contentDescription = null,
            modifier = Modifier
                .size(40.dp)
                .alpha(animatedAlpha)
                .scale(scale = if (hasLargeIcon) 1.17f else 0.85f),
            alignment = Alignment.Center,
            contentScale = ContentScale.Inside
        )
        // The label uses the same animated alpha as the icon, so both fade together.
        Text(
            text = stringResource(id = label), modifier = Modifier.alpha(animatedAlpha),
            color = Color.White,
            fontSize = LocalDim.current.font_size_12,
            textAlign = TextAlign.Center,
        )
    }

}
