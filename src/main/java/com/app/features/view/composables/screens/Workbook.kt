/*
 * Builds the workbook screen as a composable. It registers the top bar with a back action, logs a
 * page-open event once, and stacks a background, an animated info list at the top and a full-width
 * button at the bottom that opens the exercise screen. While the navigation drawer is open, an
 * empty full-screen layer drawn last catches taps and closes the drawer. Navigation goes through
 * the passed-in DestinationsNavigator. Top bar, analytics and drawer state are handled by managers
 * called by name.
 */
package com.app.features.view.composables.screens

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.app.R
import com.app.core.extension.clickableNoRipple
import com.app.core.extension.onBackPressed
import com.app.core.extension.topPadding
import com.app.features.util.AnalyticsManager
import com.app.features.util.NavDrawerManager
import com.app.features.util.TopBarManager
import com.app.features.view.composables.components.BackgroundImage
import com.app.features.view.composables.components.WorkbookInfoAnimatedList
import com.app.features.view.composables.destinations.WorkbookExerciseScreenDestination
import com.app.features.view.composables.navigation.MainNavGraph
import com.app.ui.theme.primaryBright
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import unnamed.LocalDim

@MainNavGraph
@Composable
fun Workbook(
    navigator: DestinationsNavigator,
) {
    val context = LocalContext.current
    // The dispatcher is null when no owner is provided, and it is passed to onBackPressed as is.
    val onBackPressedDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    // This call runs on every recomposition of this screen, so the title and back action are
    // supplied again each time.
    TopBarManager.SetupTopBar(
        title = context.getString(R.string.workbook),
        navigationIconResId = R.drawable.ic_back,
        onNavigationIconClick = { navigator.onBackPressed(onBackPressedDispatcher) }
    )

    // With Unit as the key, the effect starts once when the screen enters composition and does not
    // restart on recomposition, so the page-open event is logged once per visit.
    LaunchedEffect(Unit) {
        AnalyticsManager.trackOpenPage("Workbook")
    }

    Box(Modifier.fillMaxSize().background(primaryBright).topPadding()) {
        BackgroundImage()

        // The inner Box lets the two columns align to the top and bottom of the same area. Neither
        // column reserves space for the other, so a tall list can extend behind the button.
        Box(Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 0.dp)
                    .align(Alignment.TopCenter),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                WorkbookInfoAnimatedList()
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // LocalDim.current can only be read during composition, so the shape is built here
                // rather than in a static value.
                val buttonShape = RoundedCornerShape(LocalDim.current.dimens_14)
                val buttonColors = ButtonDefaults.buttonColors(primaryBright)

                Button(
                    onClick = {
                        navigator.navigate(WorkbookExerciseScreenDestination)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .padding(horizontal = LocalDim.current.dimens_16, vertical = 0.dp),
                    shape = buttonShape, colors = buttonColors
                ) {
                    Text(
                        text = stringResource(R.string.workbooklet_drafted),
                        style = MaterialTheme.typography.labelLarge,
                        color = Color.White
                    )
                }

                // Leaves 16 dp between the button and the bottom edge.
                Spacer(Modifier.height(16.dp))
            }

            // Declared last in the Box, so it is drawn above both columns and receives taps before
            // the button does. It exists only while isOpen() returns true when this screen
            // composes.
            if (NavDrawerManager.isOpen()) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .clickableNoRipple { NavDrawerManager.closeNavDrawer() }
                )
            }
        }
    }
}
