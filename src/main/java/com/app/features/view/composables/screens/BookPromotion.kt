/*
 * Shows a book promotion screen: a white, scrolling column with an image, a headline and body
 * text, under a full-width share button pinned to the bottom of the same Box. After layout, the
 * button's measured pixel height goes into state, and the column ends with a spacer of that height
 * plus 16 so its last text can scroll clear of the button. Tapping the button hands the context,
 * an action string, a result launcher and a shared flag to shareApp, and the launcher's callback
 * sets that flag back to true.
 */
package com.app.features.view.composables.screens

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.R
import com.app.core.extension.onBackPressed
import com.app.core.extension.toDp
import com.app.core.extension.topPadding
import com.app.features.util.TopBarManager
import com.app.features.view.composables.navigation.MainNavGraph
import com.app.features.view.dialog.shareApp
import com.app.ui.theme.primaryBright
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import unnamed.LocalDim

@MainNavGraph
@Composable
fun BookPromotion(navigator: DestinationsNavigator) {
    val context = LocalContext.current
    // Null when no back-dispatcher owner is in the composition; it is passed to onBackPressed
    // unchanged.
    val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    val iconPadding: Dp = 16.dp
    // Starts true and is shared with shareApp; only the launcher callback below writes it here.
    val isShareActivityDone = remember { mutableStateOf(true) }
    // Holds pixels, not dp, and stays 0 until the button's first layout pass.
    val buttonHeight = remember { mutableIntStateOf(0) }

    // The result code and data are ignored, so any return from the started activity, even a
    // cancel, resets the flag.
    val shareActivityResultLauncher =
        rememberLauncherForActivityResult(
            contract = ActivityResultContracts.StartActivityForResult(),
            onResult =
                {
                    isShareActivityDone.value = true
                },
        )
    TopBarManager.SetupTopBar(
        title = context.getString(R.string.e_book),
        navigationIconResId = R.drawable.ic_back,
        onNavigationIconClick = {
            navigator.onBackPressed(dispatcher)
        },
    )

    // System back pops the back stack directly, while the top bar icon goes through onBackPressed
    // with the dispatcher.
    BackHandler { navigator.popBackStack() }

    // The Button is declared after the Column, so it is drawn over the column's bottom edge.
    Box(
        modifier = Modifier.fillMaxSize().background(primaryBright).topPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .align(Alignment.TopCenter)
                    .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.height(31.dp))
            // The 16 dp padding on each side is inside the 122 dp width, which leaves 90 dp for
            // the image.
            Image(
                modifier =
                    Modifier
                        .width(122.dp)
                        .padding(horizontal = iconPadding),
                painter = painterResource(R.drawable.eguide_power_within),
                contentDescription = null,
            )
            Text(
                modifier = Modifier.fillMaxWidth().padding(horizontal = iconPadding),
                text = stringResource(R.string.access_book),
                fontSize = LocalDim.current.font_size_26,
                color = primaryBright,
                letterSpacing = (-0.01).sp,
            )

            Spacer(modifier = Modifier.height(32.dp))

            Text(
                modifier = Modifier.fillMaxWidth().padding(horizontal = iconPadding),
                text = stringResource(R.string.bookPromotion),
                fontSize = LocalDim.current.font_size_16,
                color = primaryBright,
                letterSpacing = (-0.01).sp,
            )

            // For example, if toDp turns the measured height back into 65, this spacer is 81 dp
            // tall, so the body text can scroll above the button.
            Spacer(modifier = Modifier.height((buttonHeight.intValue.toDp + 16).dp))
        }

        Button(
            onClick = {
                shareApp(
                    context,
                    "ACTION_SHARE_FOR_BOOK",
                    shareActivityResultLauncher,
                    isShareActivityDone,
                )
            },
            colors =
                ButtonDefaults.buttonColors(
                    containerColor = primaryBright,
                ),
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(65.dp)
                    .align(Alignment.BottomCenter)
                    .onGloballyPositioned { buttonHeight.intValue = it.size.height },
            shape = RectangleShape,
        ) {
            TextTitle14SemiBoldWhite(
                modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
                stringResource(R.string.share_and_access),
                textAlign = TextAlign.Center,
            )
        }
    }
}
