/*
 * Shows a one-line gift code field and a button that passes the typed code and the context to the
 * activity-scoped BillingViewModel's redeemGift, together with a callback that stores the text it
 * reports in local message state. That text appears under the button only once it is non-empty, so
 * nothing shows before the first reply. Code and message are held with remember, so they survive
 * recomposition but start empty again each time the screen enters composition.
 */
package com.app.features.view.composables.screens

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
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
 * A gift code field; the code is sent to the server, and its answer (or why the code was refused)
 * is shown below the button.
 */
@MainNavGraph
@Composable
fun RedeemGiftScreen(navigator: DestinationsNavigator) {
    val context = LocalContext.current
    // May be null when no back dispatcher owner is provided; it is handed to onBackPressed as is.
    val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    // The view model comes from the activity's store, so it is the same instance other screens of
    // this activity receive; the cast throws if the activity is not a ViewModelStoreOwner.
    val billingViewModel = viewModel<BillingViewModel>(context.findActivity() as ViewModelStoreOwner)
    val code = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }

    TopBarManager.SetupTopBar(
        title = stringResource(id = R.string.redeem_gift_membership),
        navigationIconResId = R.drawable.ic_back,
        onNavigationIconClick = { navigator.onBackPressed(dispatcher) }
    )

    // Keyed on Unit, so the page view is logged once per entry into composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        AnalyticsManager.trackOpenPage("Redeem Gift Page")
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(primaryBright)
            .topPadding()
    ) {
        // Drawn first inside the Box, so the Column below is layered on top of it.
        BackgroundImage()
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(LocalDim.current.dimens_16),
            verticalArrangement = Arrangement.spacedBy(LocalDim.current.dimens_16)
        ) {
            OutlinedTextField(
                value = code.value,
                onValueChange = { code.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(id = R.string.gift_code)) },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedBorderColor = Color.White,
                    unfocusedBorderColor = Color.White,
                    focusedLabelColor = Color.White,
                    unfocusedLabelColor = Color.White
                )
            )
            Button(
                onClick = { billingViewModel.redeemGift(code.value, context) { message.value = it } },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Color.White)
            ) {
                Text(stringResource(id = R.string.redeem), color = primaryBright)
            }
            // An empty message means either no reply yet or an empty reply, and in both cases no
            // Text is composed.
            if (message.value.isNotEmpty()) {
                Text(text = message.value, color = Color.White, fontSize = LocalDim.current.font_size_16)
            }
        }
    }
}
