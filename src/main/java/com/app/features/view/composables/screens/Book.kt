/*
 * Shows the book screen of the dashboard graph. Subscribed users get a horizontal PDF reader, and
 * everyone else gets a locked card with a purchase button. The BookViewModel's pdfState drives the
 * screen. It is loaded on start or resume when absent, and its scrolling flag shows a fading page
 * counter and saves the current page. The download action only works once it exists. That action
 * opens the system document picker, and the chosen URI goes back to the view model, which writes
 * the PDF there. An open navigation drawer takes priority over both back presses and taps on the
 * content.
 */
package com.app.features.view.composables.screens

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.app.R
import com.app.core.extension.clickableNoRipple
import com.app.core.extension.findActivity
import com.app.core.extension.topPadding
import com.app.features.util.AnalyticsManager
import com.app.features.util.AppPreferences
import com.app.features.util.NavDrawerManager
import com.app.features.util.TopBarManager
import com.app.features.view.composables.components.GradientButton
import com.app.features.view.composables.components.LoadingLayout
import com.app.features.view.composables.components.OnLifecycleEvent
import com.app.features.view.composables.components.pdfReader.HorizontalPDFReader
import com.app.features.view.composables.destinations.SessionsScreenDestination
import com.app.features.view.composables.navigation.DashboardNavGraph
import com.app.features.viewModel.BookViewModel
import com.app.ui.theme.bookLockedBackgroundColor
import com.app.ui.theme.primaryBright
import com.app.ui.theme.purpleGradient
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.LocalDim

@Composable
@DashboardNavGraph
fun Book(navController: NavController) {
    val context = LocalContext.current
    // The view model is scoped to the hosting activity rather than the navigation entry, so a
    // loaded pdfState outlives leaving and reopening this screen. The cast throws if the found
    // activity is not a ViewModelStoreOwner.
    val activity = LocalContext.current.findActivity() as ViewModelStoreOwner
    val viewModel: BookViewModel = viewModel(viewModelStoreOwner = activity)
    // The callback acts only when the picker returns RESULT_OK with a non-null URI, so cancelling
    // the picker does nothing.
    val exportLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val uri = result.data?.data
            uri?.let {
                // The view model writes the PDF to the destination the user chose, and the two
                // callbacks only report the outcome as a toast.
                viewModel.exportPdf(
                    context = context,
                    destUri = it,
                    onSuccess = {
                        Toast.makeText(context, "PDF saved successfully!", Toast.LENGTH_SHORT)
                            .show()
                    },
                    onError = {
                        Toast.makeText(context, "Failed to save PDF", Toast.LENGTH_SHORT)
                            .show()
                    }
                )
            }
        }
    }

    // Background color is chosen once, from the subscription state at first composition
    val backgroundColor = remember {
        if (AppPreferences.isUserSubscribed()) Color.White else bookLockedBackgroundColor
    }

    // UI-only state for page number visibility
    var isPageNumberVisible by remember {
        mutableStateOf(
            value = false
        )
    }


    // This call runs on every recomposition, so the subscription check that decides whether a
    // download icon exists is re-evaluated each time. Non-subscribers get no action icon.
    TopBarManager.SetupTopBar(
        title = context.getString(R.string.book),
        navigationIconResId = R.drawable.ic_menu,
        onNavigationIconClick = { NavDrawerManager.toggleDrawer() },
        actionIconResId = if (AppPreferences.isUserSubscribed()) R.drawable.ic_download else null,
        onActionIconClick = {
            if (AppPreferences.isUserSubscribed()) {
                // Before the PDF has loaded, a tap on the download icon is ignored without any
                // feedback.
                val pdfState = viewModel.pdfState
                if (pdfState != null) {
                    // ACTION_CREATE_DOCUMENT lets the user pick a location and returns a writable
                    // URI through the launcher above.
                    val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                        type = "application/pdf"
                        putExtra(Intent.EXTRA_TITLE, "book.pdf") // default file name
                    }
                    exportLauncher.launch(intent)
                }
            }
        }
    )

    // Because the key is Unit, the page-open event is logged once each time the screen enters
    // composition, not on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsManager.trackOpenPage("Book")
    }

    OnLifecycleEvent { _, event ->
        when (event) {
            // Both START and RESUME run the check, and the null test stops a second load once a
            // state exists, for example when returning from the document picker.
            Lifecycle.Event.ON_RESUME, Lifecycle.Event.ON_START -> if (viewModel.pdfState == null) viewModel.loadPdf()

            else -> Unit
        }
    }

    BackHandler {
        // An open drawer takes the back press. Otherwise back always navigates to the sessions
        // route instead of popping the back stack.
        if (NavDrawerManager.isOpen()) NavDrawerManager.toggleDrawer() else navController.navigate(SessionsScreenDestination.route)
    }

    // Keying the effect on the scrolling flag restarts it whenever scrolling starts or stops. A
    // new scroll therefore cancels a pending one-second delay, and the counter stays visible.
    // While the state is null the key is null and the effect returns at once.
    val isScrolling = viewModel.pdfState?.isScrolling
    LaunchedEffect(key1 = isScrolling) {
        val pdfState = viewModel.pdfState ?: return@LaunchedEffect
        if (pdfState.isScrolling) {
            isPageNumberVisible = true
        } else {
            // When scrolling stops, the page is saved immediately and the counter fades one second
            // later. This branch also runs when the state first appears with isScrolling false,
            // which saves the initial page.
            AppPreferences.setBookCurrentPage(pdfState.currentPage)
            delay(timeMillis = 1000)
            isPageNumberVisible = false
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .topPadding()
            .background(
                color = backgroundColor,
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Unlike the background colour, which is fixed at first composition, the subscription is
        // read on every recomposition here. If the status changes while the screen is shown, the
        // two can disagree.
        if (AppPreferences.isUserSubscribed()) {
            // Until loadPdf provides a state, the loading layout fills the screen.
            if (viewModel.pdfState != null) {
                viewModel.pdfState?.let { pdfState ->
                    HorizontalPDFReader(
                        state = pdfState,
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.Center)
                    )

                    // The counter box comes after the reader in the same Box, so it is drawn on
                    // top of the pages, at 70% opacity.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 16.dp)
                            .alpha(alpha = 0.7f),
                        contentAlignment = Alignment.TopStart
                    ) {
                        AnimatedVisibility(
                            visible = isPageNumberVisible,
                            modifier = Modifier.align(Alignment.TopStart),
                            enter = fadeIn(),
                            exit = fadeOut()
                        ) {
                            // currentPage is zero-based, so index 4 of a 12-page PDF reads "5/12".
                            Text(
                                text = "${pdfState.currentPage + 1}/${pdfState.pdfPageCount}",
                                modifier = Modifier
                                    .clip(shape = RoundedCornerShape(8.dp))
                                    .background(color = Color.LightGray)
                                    .animateContentSize()
                                    .padding(start = 8.dp, top = 4.dp, end = 8.dp, bottom = 4.dp)
                            )
                        }
                    }
                }
            } else LoadingLayout()
        } else {
            // Non-subscribers see a centred white card, inset 40 dp on each side, holding the lock
            // prompt.
            Box(
                modifier = Modifier
                    .align(alignment = Alignment.Center)
                    .padding(horizontal = 40.dp)
                    .clip(shape = RoundedCornerShape(16.dp))
                    .background(color = Color.White),
                contentAlignment = Alignment.TopStart
            ) { LockComponent() }
        }

        // Overlay that consumes taps on the content while the drawer is open
        if (NavDrawerManager.isOpen()) Box(
            modifier = Modifier
                .fillMaxSize()
                .clickableNoRipple { NavDrawerManager.toggleDrawer() },
        )
    }
}

/**
 * Builds the locked-state prompt: an illustration, a bold title, an explanation and a gradient
 * button. The button launches lockClickAction in a scope tied to this composable, so the launched
 * work is cancelled if the card leaves composition.
 */
@Composable
fun LockComponent() {
    val coroutineScope = rememberCoroutineScope()

    // The column takes 95% of the card's width, and the equal 44 dp spacers at the top and bottom
    // keep the content vertically balanced.
    Column(
        modifier = Modifier
            .fillMaxWidth(0.95f)
            .background(
                color = Color.White,
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(height = 44.dp))
        Image(
            painter = painterResource(R.drawable.book_locked),
            modifier = Modifier.height(108.dp),
            contentDescription = null
        )
        Spacer(modifier = Modifier.height(height = 20.dp))
        // The font sizes come from the LocalDim composition local, while the spacing and the
        // explanation's line height are fixed in dp and sp.
        Text(
            text = stringResource(R.string.you_are_not_subscribed),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            color = primaryBright,
            fontSize = LocalDim.current.font_size_20,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        Spacer(modifier = Modifier.height(height = 7.dp))
        Text(
            text = stringResource(R.string.you_can_get_the_book_by_clicking_on_the_button_below),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            color = primaryBright,
            fontSize = LocalDim.current.font_size_16,
            textAlign = TextAlign.Center,
            lineHeight = 18.sp,
        )
        Spacer(modifier = Modifier.height(height = 20.dp))
        // The button spans 80% of the column's width at a fixed 50 dp height. Its label is a
        // string resource drawn in white over the purple gradient.
        GradientButton(
            gradient = purpleGradient,
            modifier = Modifier
                .fillMaxWidth(0.8f)
                .height(50.dp),
            onClick = { coroutineScope.launch { lockClickAction() } }
        ) {
            Text(
                text = stringResource(R.string.get_on_amazon),
                color = Color.White,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(modifier = Modifier.height(height = 44.dp))
    }
}
