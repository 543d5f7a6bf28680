/*
 * Shows the workbook completion message with an OK button. OK, the top bar back icon and system
 * back all take the same route: popping the back stack to the Workbook destination, which clears
 * the exercise pages and this screen in one step. The route is defined once in a shared lambda so
 * the three entry points cannot drift apart.
 */
package com.app.features.view.composables.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.app.R
import com.app.core.extension.topPadding
import com.app.features.util.TopBarManager
import com.app.features.view.composables.components.BackgroundImage
import com.app.features.view.composables.destinations.WorkbookDestination
import com.app.features.view.composables.navigation.MainNavGraph
import com.app.ui.theme.primaryBright
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import unnamed.LocalDim

/** Shown after the last workbook question; OK (or back) returns to the Workbook screen. */
@MainNavGraph
@Composable
fun WorkbookFinish(navigator: DestinationsNavigator) {
    val context = LocalContext.current
    // inclusive = false keeps Workbook on the stack and pops everything above it, including the
    // exercise screen. A plain back would return to the last question instead.
    val backToWorkbook = { navigator.popBackStack(WorkbookDestination, false) }

    TopBarManager.SetupTopBar(
        title = context.getString(R.string.workbook),
        navigationIconResId = R.drawable.ic_back,
        onNavigationIconClick = { backToWorkbook() }
    )
    // System back follows the same route as OK, so it never returns to the finished exercise.
    BackHandler { backToWorkbook() }

    Box(Modifier.fillMaxSize().background(primaryBright).topPadding()) {
        BackgroundImage()
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.completed),
                color = Color.White,
                fontSize = LocalDim.current.font_size_24,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(32.dp))
            // White fill with primary-coloured text, the reverse of the workbook's Continue
            // button.
            Button(
                onClick = { backToWorkbook() },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .padding(horizontal = LocalDim.current.dimens_16, vertical = 0.dp),
                shape = RoundedCornerShape(LocalDim.current.dimens_14),
                colors = ButtonDefaults.buttonColors(Color.White)
            ) {
                Text(
                    text = stringResource(R.string.ok),
                    style = MaterialTheme.typography.labelLarge,
                    color = primaryBright
                )
            }
        }
    }
}
