/*
 * Builds a scrollable screen with an illustration and descriptive text, plus a Play Store button
 * pinned to the bottom. The button reports its measured height into shared state, and the
 * scrolling column reads that state to size a trailing spacer. The screen also sets up its top
 * bar, logs a page-open event and handles system back by popping the navigation stack.
 */
package com.app.features.view.composables.screens

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.app.R
import com.app.core.extension.findActivity
import com.app.core.extension.onBackPressed
import com.app.core.extension.toDp
import com.app.core.extension.topPadding
import com.app.features.util.AnalyticsManager
import com.app.features.util.TopBarManager
import com.app.features.view.activity.MainActivity
import com.app.features.view.composables.components.BackgroundImage
import com.app.features.view.composables.navigation.MainNavGraph
import com.app.ui.theme.primaryBright
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import unnamed.Dimensions
import unnamed.LocalDim

@MainNavGraph
@Composable
fun MoreApps(navigator: DestinationsNavigator){
    val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    // Holds the button's height in pixels as reported by layout. It starts at 0, so the first
    // frame's spacer is only the fixed 16 extra. Once the button is measured, the write triggers a
    // recomposition that grows the spacer.
    val buttonHeight = remember { mutableIntStateOf(0) }
    val context = LocalContext.current
    // The top-bar back icon goes through the dispatcher-based onBackPressed extension, while
    // system back is handled separately by BackHandler below.
    TopBarManager.SetupTopBar(
        title = stringResource(id = R.string.more_apps_),
        navigationIconResId = R.drawable.ic_back,
        onNavigationIconClick = { navigator.onBackPressed(dispatcher) }
    )
    // Keyed on Unit, so the page-open event is sent once when the screen enters composition, not
    // on every recomposition such as the one caused by the button measurement.
    LaunchedEffect(Unit) {
        AnalyticsManager.trackOpenPage("More Apps Page")
    }
    // Enabled unconditionally, so every system back press while this screen is composed pops the
    // navigator's back stack.
    BackHandler(true) {
        navigator.popBackStack()
    }


    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(primaryBright)
            .topPadding()
    ) {
        BackgroundImage()
        // An inner full-size Box lets the column and the button be aligned independently, top and
        // bottom, on top of the background image.
        Box(
            modifier = Modifier
                .fillMaxSize()
        ){
            // Only the column scrolls; the button sits outside it, so it stays fixed while the
            // content scrolls beneath it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Image(
                    painter = painterResource(id = R.drawable.more_apps),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = LocalDim.current.dimens_72, top = LocalDim.current.dimens_16, end = LocalDim.current.dimens_72)
                        .fillMaxWidth()
                )
                Text(
                    text = stringResource(id = R.string.more_apps_text),
                    modifier = Modifier
                        .padding(16.dp)
                        .fillMaxWidth(),
                    color = Color.White,
                    fontSize = LocalDim.current.font_size_16
                )
                // Leaves room so the bottom-aligned button doesn't cover the scrolled content
                Spacer(Modifier.height((buttonHeight.intValue.toDp + 16).dp))
            }


            // onGloballyPositioned fires after layout with the size in pixels. For example, if
            // toDp turns the stored height into 48, the spacer above becomes 64.dp. The click
            // finds the hosting activity through the context and calls its openPlayStore.
            Button(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .onGloballyPositioned { coordinates ->
                        buttonHeight.intValue = coordinates.size.height
                    },
                onClick = {
                    (context.findActivity() as MainActivity).openPlayStore()
                },
                shape = RoundedCornerShape(Dimensions.NONE),
                colors = ButtonDefaults.buttonColors(containerColor = primaryBright),
                content =  {Text(text = stringResource(id = R.string.play_store), color = Color.White)}
            )
        }
    }
}
