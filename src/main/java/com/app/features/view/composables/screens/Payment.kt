package com.app.features.view.composables.screens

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
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.R
import com.app.core.extension.findActivity
import com.app.core.extension.observe
import com.app.features.util.AnalyticsManager
import com.app.features.util.AppPreferences
import com.app.features.util.PaymentManager
import com.app.features.util.getScreenHeightDp
import com.app.features.util.launchWithDefaultBrowser
import com.app.features.view.composables.dialogs.BasicAlertDialog
import com.app.features.viewModel.BillingViewModel
import com.app.features.viewModel.PlayerViewModel
import com.app.features.viewModel.SessionsViewModel
import com.app.ui.theme.backgroundWhite
import com.app.ui.theme.whiteGradient
import com.dokar.sheets.PeekHeight
import com.dokar.sheets.m3.BottomSheet
import com.dokar.sheets.m3.BottomSheetDefaults
import kotlinx.coroutines.launch
import unnamed.localDim

@Composable
fun Payment() {

    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val coroutineScope = rememberCoroutineScope()

    // All three view models are scoped to the activity, not this composable, so the sheet shares
    // billing state with other screens and keeps it when it leaves composition.
    val billingViewModel = viewModel<BillingViewModel>(LocalContext.current.findActivity() as ViewModelStoreOwner)
    val playerViewModel = viewModel<PlayerViewModel>(LocalContext.current.findActivity() as ViewModelStoreOwner)
    val sessionsViewModel = viewModel<SessionsViewModel>(LocalContext.current.findActivity() as ViewModelStoreOwner)

    val buttonText = remember { mutableStateOf("Continue") }
    val selectedPlan = remember { mutableStateOf(Plan("Yearly")) }
    val hasFreeTrialLocal = remember { mutableStateOf(false) }
    val showRedirectionDialog = remember { mutableStateOf(false) }
    var manuallyPurchased = remember { mutableStateOf(false) }

    // Keyed on Unit, so billing init, page tracking and observer registration run once each time
    // Payment enters composition.
    LaunchedEffect(key1 = Unit) {
        billingViewModel.initBilling(context.findActivity())
        AnalyticsManager.trackOpenPage(pageName = "Buy Page")

        observe(lifecycleOwner, billingViewModel.billingLoaded) { billingLoaded ->
            if (billingLoaded) {
                coroutineScope.launch {
                    // A positive user id leads to a subscription check; zero or below queries
                    // offerings instead. getUserID must hold an integer string, because toInt
                    // throws otherwise.
                    if (AppPreferences.getUserID().toInt() > 0) {
                        billingViewModel.checkSubscriptionStatus(context.findActivity())
                    } else {
                        billingViewModel.queryOfferings(activity = context.findActivity())
                    }
                }
            }
        }

        observe(lifecycleOwner, billingViewModel.purchaseSuccess) { session ->
            session?.let {
                coroutineScope.launch {
                    // manuallyPurchased is read when the purchase arrives, not when the observer
                    // is registered.
                    billingViewModel.handlePurchaseSuccess(isManually = manuallyPurchased.value, context = context)
                }
            }
        }

        observe(lifecycleOwner, billingViewModel.billingError) { error ->
            error?.let {
                coroutineScope.launch {
                    // An error message equal to "Purchase Successful" counts as a success and is
                    // always handled with isManually false.
                    if (it == "Purchase Successful") {
                        billingViewModel.handlePurchaseSuccess(isManually = false, context = context)
                    }
                }
            }
        }
    }

    // Shown whenever showRedirectionDialog is true. Both buttons clear that flag, and only "yes"
    // opens the products page in the browser.
    if (showRedirectionDialog.value) BasicAlertDialog(
        dialogOpen = showRedirectionDialog,
        title = stringResource(id = R.string.billing_error),
        desc = stringResource(id = R.string.redirection_message),
        no = stringResource(id = R.string.cancel),
        onNoPressed = {
            showRedirectionDialog.value = false
        },
        yes = stringResource(id = R.string.continuee),
        onYesPressed = {
            showRedirectionDialog.value = false
            launchWithDefaultBrowser(context.getString(R.string.website_products), context)
        },
    )


        // The peek height equals the screen height and skipPeeked is set, so the sheet opens
        // fully. Tapping outside does not collapse it.
        BottomSheet(
            state = PaymentManager.paymentSheetState,
            skipPeeked = true,
            peekHeight = PeekHeight.dp(getScreenHeightDp()),
            shape = RectangleShape,
            backgroundColor = Color.Transparent, // Transparent background for sheet
            behaviors = BottomSheetDefaults.dialogSheetBehaviors(
                collapseOnClickOutside = false,
                extendsIntoStatusBar = true,
                extendsIntoNavigationBar = true,
                lightNavigationBar = true,
                navigationBarColor = Color.Transparent
            ),
            dragHandle = {}
        ) {
            // Seeded from the current price, or an empty string until billing reports one, so the
            // buttons can render before prices load.
            var yearlyPrice = remember { mutableStateOf(billingViewModel.yearlyPrice.value.orEmpty()) }
            var monthlyPrice = remember { mutableStateOf(billingViewModel.monthlyPrice.value.orEmpty()) }
            // This keeps the value read at first composition, because observePlanPrices updates
            // only the yearly and monthly prices.
            var freeTrialYearly = remember { mutableStateOf(billingViewModel.freeTrialYearly.value.orEmpty()) }
            // Index 0 pairs with the default "Yearly" plan in selectedPlan.
            var selectedIndex = remember { mutableIntStateOf(0) }

            LaunchedEffect(key1 = Unit) {
                // Observers are bound to lifecycleOwner, so they stop with that lifecycle rather
                // than with this effect.
                observePlanPrices(lifecycleOwner,billingViewModel,yearlyPrice,monthlyPrice)
            }

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(backgroundWhite),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // weight(1f) lets the scrolling area take only the height left over, which keeps
                // BottomButtons pinned below it.
                Box(
                    Modifier
                        .fillMaxSize()
                        .weight(1f)
                ) {
                    // Scrollable content
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        TopImage()

                        Column(
                            modifier = Modifier.padding(horizontal = localDim.current.dimens_16),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Spacer(modifier = Modifier.height(localDim.current.dimens_24))

                            // Title and Bullet Points
                            TitleAndBulletList()

                            Spacer(modifier = Modifier.height(localDim.current.dimens_40))

                            PlansList(buttonText, selectedPlan, hasFreeTrialLocal, selectedIndex)

                            // Gift redemption is offered only to logged-in users.
                            if (AppPreferences.isUserLogged()) {
                                Spacer(modifier = Modifier.height(localDim.current.dimens_16))

                                RedeemGiftButton()
                            }

                            Spacer(modifier = Modifier.height(localDim.current.dimens_42))

                            AppRating()

                            Spacer(modifier = Modifier.height(localDim.current.dimens_24))

                            UserRatings()

                            Spacer(modifier = Modifier.height(localDim.current.dimens_40))

                            PerkList()

                            Spacer(modifier = Modifier.height(localDim.current.dimens_40))
                        }
                    }

                    // Fixed Gradient Box
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(localDim.current.dimens_40)
                            .align(Alignment.BottomCenter)
                            .background(whiteGradient)
                    )
                }

                // Re-created whenever the selected plan index changes
                key(selectedIndex.value) {
                    // The key discards any state BottomButtons remembers whenever the selected
                    // index changes, so it rebuilds for the new plan.
                    BottomButtons(selectedPlan, buttonText, showRedirectionDialog, hasFreeTrialLocal, yearlyPrice.value, monthlyPrice.value, selectedIndex.value, freeTrialYearly.value)
                }
            }
        }
}

/**
 * Null emissions are ignored, so the last known price stays on screen.
 */
private fun observePlanPrices(
    lifecycleOwner: androidx.lifecycle.LifecycleOwner,
    billingViewModel: BillingViewModel,
    yearlyPricex: MutableState<String>,
    monthlyPrice: MutableState<String>
) {
    // Observe Yearly Price
    observe(lifecycleOwner, billingViewModel.yearlyPrice) { yearlyPrice ->
        yearlyPrice?.let {
            yearlyPricex.value = it
        }
    }

    // Observe Monthly Price
    observe(lifecycleOwner, billingViewModel.monthlyPrice) { price ->
        price?.let {
            monthlyPrice.value = it
        }
    }
}
