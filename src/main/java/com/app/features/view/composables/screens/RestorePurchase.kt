/*
 * Starts a purchase restore through the activity-scoped BillingViewModel as soon as the screen
 * enters composition and shows one centred status line chosen from a three-state value. The text
 * reads checking_purchases until the callback given to restorePurchase writes true or false, which
 * switches it to purchase_restored or no_purchases_to_restore.
 */
package com.app.features.view.composables.screens

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.R
import com.app.core.extension.findActivity
import com.app.core.extension.onBackPressed
import com.app.core.extension.topPadding
import com.app.features.util.AnalyticsManager
import com.app.features.util.TopBarManager
import com.app.features.view.composables.components.BackgroundImage
import com.app.features.view.composables.navigation.MainNavGraph
import com.app.features.viewModel.BillingViewModel
import com.app.ui.theme.primaryBright
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import unnamed.LocalDim

/**
 * Asks the store for the purchases it reports as owned, restores the subscription from one, and
 * says whether there was one to restore.
 */
@MainNavGraph
@Composable
fun RestorePurchase(navigator: DestinationsNavigator) {
    val context = LocalContext.current
    val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    // Scoped to the activity, so it is the same instance other screens of this activity use; the
    // cast throws if the activity is not a ViewModelStoreOwner.
    val billingViewModel = viewModel<BillingViewModel>(context.findActivity() as ViewModelStoreOwner)
    // Null while the store is being asked.
    val restored = remember { mutableStateOf<Boolean?>(null) }

    TopBarManager.SetupTopBar(
        title = stringResource(id = R.string.NAVIGATION_RESTORE_PURCHASE),
        navigationIconResId = R.drawable.ic_back,
        onNavigationIconClick = { navigator.onBackPressed(dispatcher) }
    )

    // Keyed on Unit, so leaving and re-entering the screen logs again and asks again, with
    // restored starting from null each time.
    LaunchedEffect(Unit) {
        AnalyticsManager.trackOpenPage("Restore Purchase Page")
        // The activity itself is passed here rather than the composition context.
        billingViewModel.restorePurchase(context.findActivity()) { restored.value = it }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(primaryBright)
            .topPadding()
    ) {
        BackgroundImage()
        Text(
            text = stringResource(
                id = when (restored.value) {
                    null -> R.string.checking_purchases
                    true -> R.string.purchase_restored
                    false -> R.string.no_purchases_to_restore
                }
            ),
            modifier = Modifier
                .align(Alignment.Center)
                .padding(LocalDim.current.dimens_16),
            color = Color.White,
            fontSize = LocalDim.current.font_size_16,
            textAlign = TextAlign.Center
        )
    }
}
