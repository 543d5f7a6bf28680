/*
 * Builds the full-height paywall sheet: a scrolling column of plan cards, ratings and perks above
 * a fixed purchase button, plus a redirection dialog for purchase problems. Payment starts billing
 * on the activity-scoped BillingViewModel and registers observers whose emissions are copied into
 * Compose state: the plain price strings feed BottomButtons, and the Plan entries in a state list
 * feed the PlanOption cards. Selection state (selected plan, index, button text, trial flag) is
 * hoisted in Payment, written by PlansList and read by BottomButtons. BottomButtons maps the plan
 * type to a SKU and calls makePurchase. The observers depend on sheet-scoped lifecycle owners that
 * are RESUMED while their composable is composed and DESTROYED when it leaves, so each entry into
 * composition adds one fresh set.
 */
package com.app.features.view.composables.screens

import android.content.Context
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.R
import com.app.core.extension.findActivity
import com.app.core.extension.observe
import com.app.core.extension.vibrate
import com.app.features.billing.BillingConstants
import com.app.features.util.AnalyticsManager
import com.app.features.util.AppPreferences
import com.app.features.util.NavDrawerManager
import com.app.features.util.PaymentManager
import com.app.features.util.getScreenHeightDp
import com.app.features.util.getScreenWidthDp
import com.app.features.util.launchWithDefaultBrowser
import com.app.features.view.composables.destinations.RedeemGiftScreenDestination
import com.app.features.view.composables.dialogs.BasicAlertDialog
import com.app.features.viewModel.BillingViewModel
import com.app.features.viewModel.PlayerViewModel
import com.app.features.viewModel.SessionsViewModel
import com.app.ui.theme.backgroundWhite
import com.app.ui.theme.darkGrey
import com.app.ui.theme.paymentPink
import com.app.ui.theme.primaryBright
import com.app.ui.theme.whiteGradient
import com.dokar.sheets.PeekHeight
import com.dokar.sheets.m3.BottomSheet
import com.dokar.sheets.m3.BottomSheetDefaults
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.LocalDim

/**
 * Root of the paywall: owns the state shared between the plan list and the bottom buttons,
 * attaches the billing observers once, and shows the sheet whose visibility comes from
 * PaymentManager.paymentSheetState rather than from a local flag.
 */
@Composable
fun Payment() {

    val context = LocalContext.current
    // The observers attached in the effect below are bound to this owner, whose lifecycle is moved
    // to DESTROYED when Payment leaves composition.
    val lifecycleOwner = rememberSheetLifecycleOwner()
    // Coroutines launched from the observers run in this scope, which Compose cancels when Payment
    // leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // Passing the activity as the store owner gives the same view model instances that other
    // composables of this activity get; the cast throws if the activity found is not a
    // ViewModelStoreOwner.
    val billingViewModel = viewModel<BillingViewModel>(LocalContext.current.findActivity() as ViewModelStoreOwner)
    val playerViewModel = viewModel<PlayerViewModel>(LocalContext.current.findActivity() as ViewModelStoreOwner)
    val sessionsViewModel = viewModel<SessionsViewModel>(LocalContext.current.findActivity() as ViewModelStoreOwner)

    // Starts as a literal label and is replaced by a string resource once a yearly trial emission
    // arrives or a plan card is tapped.
    val buttonText = remember { mutableStateOf("Continue") }
    // Yearly is the initial choice so that it matches selectedIndex 0 and the first card in
    // PlansList.
    val selectedPlan = remember { mutableStateOf(Plan("Yearly")) }
    // True while the selected plan has a non-empty trial; BottomButtons shows the trial price line
    // only then.
    val hasFreeTrialLocal = remember { mutableStateOf(false) }
    // Set to true by the failure callback given to makePurchase; both dialog buttons set it back
    // to false.
    val showRedirectionDialog = remember { mutableStateOf(false) }
    // Read when purchaseSuccess emits and passed on as isManually to handlePurchaseSuccess.
    var manuallyPurchased = remember { mutableStateOf(false) }

    // Keyed on Unit so it runs once each time Payment enters composition; running it again on
    // recomposition would attach a second set of observers to the same owner.
    LaunchedEffect(key1 = Unit) {
        // Billing setup is started before any observer is attached; the billingLoaded observer
        // below then chooses the next step.
        billingViewModel.initBilling(context.findActivity())
        AnalyticsManager.trackOpenPage(pageName = "Buy Page")

        // Once billing reports loaded, a user whose ID converts to an Int above zero gets a
        // subscription status check, and any other user gets the offerings queried; for example an
        // ID of 0 leads to queryOfferings.
        lifecycleOwner.observe(billingViewModel.billingLoaded) { billingLoaded ->
            if (billingLoaded) {
                coroutineScope.launch {
                    if (AppPreferences.getUserID().toInt() > 0) {
                        billingViewModel.checkSubscriptionStatus(context.findActivity())
                    } else {
                        billingViewModel.queryOfferings(activity = context.findActivity())
                    }
                }
            }
        }

        // A non-null session means a purchase finished; null emissions are ignored so a reset of
        // the value does not repeat the handling.
        lifecycleOwner.observe(billingViewModel.purchaseSuccess) { session ->
            session?.let {
                coroutineScope.launch {
                    billingViewModel.handlePurchaseSuccess(isManually = manuallyPurchased.value, context = context)
                }
            }
        }

        // Only an error value equal to the exact text "Purchase Successful" is handled here, and
        // then as a non-manual purchase; other error values cause no action in this observer.
        lifecycleOwner.observe(billingViewModel.billingError) { error ->
            error?.let {
                coroutineScope.launch {
                    if (it == "Purchase Successful") {
                        billingViewModel.handlePurchaseSuccess(isManually = false, context = context)
                    }
                }
            }
        }
    }

    // Shown while the flag is true; the positive button closes it first and then opens the
    // products page from the website_products string in the default browser.
    if (showRedirectionDialog.value) BasicAlertDialog(
        isShown = showRedirectionDialog,
        title = stringResource(id = R.string.billing_error),
        subTitle = stringResource(id = R.string.redirection_message),
        no = stringResource(id = R.string.cancel),
        onNoPressed = {
            showRedirectionDialog.value = false
        },
        positiveText = stringResource(id = R.string.continuee),
        onClick = {
            showRedirectionDialog.value = false
            context.getString(R.string.website_products).launchWithDefaultBrowser(context)
        },
    )


        // skipPeeked together with a peek height equal to the screen height makes the sheet open
        // straight to full height; tapping outside does not collapse it, and the empty dragHandle
        // draws no handle.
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
            // Seeded from the view model's current values, with null turned into an empty string,
            // so the bottom text has content before the first emission; remember keeps the state
            // while the sheet content stays composed.
            var yearlyPrice = remember { mutableStateOf(billingViewModel.yearlyPrice.value.orEmpty()) }
            var monthlyPrice = remember { mutableStateOf(billingViewModel.monthlyPrice.value.orEmpty()) }
            // observePlanPrices keeps this up to date, like the yearly and monthly prices.
            var freeTrialYearly = remember { mutableStateOf(billingViewModel.freeTrialYearly.value.orEmpty()) }
            // Index into the Yearly, Monthly, Lifetime order of PlansList; 0 matches the initial
            // yearly selectedPlan.
            var selectedIndex = remember { mutableIntStateOf(0) }

            // Runs once per composition of the sheet content, so each opening of the sheet
            // attaches its own three price observers to the Payment lifecycle owner.
            LaunchedEffect(key1 = Unit) {
                observePlanPrices(lifecycleOwner,billingViewModel,yearlyPrice,monthlyPrice,freeTrialYearly)
            }

            // The scrolling area takes all height left over by weight(1f), so the purchase buttons
            // below it stay pinned at the bottom of the sheet.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(backgroundWhite),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The Box stacks the gradient strip over the bottom edge of the scrolling content,
                // so items fade out as they scroll under the buttons.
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
                        // Drawn edge to edge before the padded column, so the background image is
                        // not inset by the horizontal padding.
                        TopImage()

                        Column(
                            modifier = Modifier.padding(horizontal = LocalDim.current.dimens_16),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Spacer(modifier = Modifier.height(LocalDim.current.dimens_24))

                            // Title and Bullet Points
                            TitleAndBulletList()

                            Spacer(modifier = Modifier.height(LocalDim.current.dimens_40))

                            // PlansList writes all four of these states when a card is tapped;
                            // BottomButtons reads them, which links the cards to the purchase
                            // button.
                            PlansList(buttonText, selectedPlan, hasFreeTrialLocal, selectedIndex)

                            // Read from AppPreferences at composition; the redeem button appears
                            // only while isUserLogged is true.
                            if (AppPreferences.isUserLogged) {
                                Spacer(modifier = Modifier.height(LocalDim.current.dimens_16))

                                RedeemGiftButton()
                            }

                            Spacer(modifier = Modifier.height(LocalDim.current.dimens_42))

                            // Rating badge, review carousel and perk list are static marketing
                            // content and do not depend on billing state.
                            AppRating()

                            Spacer(modifier = Modifier.height(LocalDim.current.dimens_24))

                            UserRatings()

                            Spacer(modifier = Modifier.height(LocalDim.current.dimens_40))

                            PerkList()

                            Spacer(modifier = Modifier.height(LocalDim.current.dimens_40))
                        }
                    }

                    // Fixed Gradient Box
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(LocalDim.current.dimens_40)
                            .align(Alignment.BottomCenter)
                            .background(whiteGradient)
                    )
                }

                // Re-created whenever the selected plan index changes
                key(selectedIndex.value) {
                    // Because of the key, a new selection disposes and recreates BottomButtons, so
                    // its pulse animation restarts from scale 1 and its composition-local values
                    // are read again.
                    BottomButtons(selectedPlan, buttonText, showRedirectionDialog, hasFreeTrialLocal, yearlyPrice.value, monthlyPrice.value, selectedIndex.value, freeTrialYearly.value)
                }
            }
        }
}

/**
 * Attaches three observers that copy each non-null emission into the given states; a null emission
 * leaves the last shown value. Every call adds observers, so callers run it from a once-only
 * effect.
 */
private fun observePlanPrices(
    lifecycleOwner: androidx.lifecycle.LifecycleOwner,
    billingViewModel: BillingViewModel,
    yearlyPrice: MutableState<String>,
    monthlyPrice: MutableState<String>,
    freeTrialYearly: MutableState<String>
) {
    // Observe Yearly Price
    lifecycleOwner.observe(billingViewModel.yearlyPrice) { price ->
        price?.let {
            // Writing the MutableState recomposes BottomButtons, which receives the price as a
            // plain string argument.
            yearlyPrice.value = it
        }
    }

    // Observe Monthly Price
    lifecycleOwner.observe(billingViewModel.monthlyPrice) { price ->
        price?.let {
            monthlyPrice.value = it
        }
    }

    // An empty string is passed through unchanged, unlike in the card observers, where an empty
    // trial becomes null.
    lifecycleOwner.observe(billingViewModel.freeTrialYearly) { trial ->
        trial?.let {
            freeTrialYearly.value = it
        }
    }
}

/**
 * Outlined button that opens the redeem-gift flow; the action is a suspend function, so it is
 * launched in a scope tied to this composable.
 */
@Composable
private fun RedeemGiftButton()
{
    val coroutineScope = rememberCoroutineScope()
    // Each tap launches a new coroutine; repeated taps are not merged.
    OutlinedButton(
        onClick = { coroutineScope.launch { redeemGiftButtonAction() } },
        modifier = Modifier
            .fillMaxWidth()
            .height(LocalDim.current.dimens_40)
            .background(backgroundWhite),
        shape = RoundedCornerShape(8.dp),
        border =  BorderStroke(LocalDim.current.dimens_2, primaryBright),
    ) { Text(stringResource(R.string.redeem_gift_membership),
        style = MaterialTheme.typography.bodyMedium,
        color = primaryBright) }
}

/**
 * Pinned footer with the pulsing purchase button, an optional trial price line and the legal
 * links. The plan and price arguments come from Payment, so this composable shows whatever
 * selection PlansList last wrote.
 */
@Composable
private fun BottomButtons(
    selectedPlan: MutableState<Plan>,
    buttonText: MutableState<String>,
    showRedirectionDialog: MutableState<Boolean>,
    hasFreeTrial: MutableState<Boolean>,
    yearlyPrice: String,
    monthlyPrice: String,
    selectedOption: Int,
    freeTrialDays: String,
) {
    val context = LocalContext.current
    // findActivity is called on every recomposition; the result is needed both as the view model
    // store owner and as the purchase host.
    val activity = context.findActivity()

    // Scoped to the hosting activity so the billing state is shared across screens
    val viewModel: BillingViewModel = viewModel(viewModelStoreOwner = activity as ViewModelStoreOwner)

    // The scale moves from 1 to 1.04 in 500 ms and back in 500 ms, a full pulse each second, for
    // as long as the button is composed.
    val infiniteTransition = rememberInfiniteTransition(label = "infiniteTransition")
    val animatedScale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.04f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 500),
            repeatMode = RepeatMode.Reverse
        ), label = "buttonScale"

    )
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = LocalDim.current.dimens_16)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The plan type picks the SKU: "Yearly" gives YEARLY_SKU, "Monthly" gives MONTHLY_SKU and
        // any other type, such as "Lifetime", gives FOREVER_SKU. isSubscription is set before
        // makePurchase, so the view model knows the product kind when the purchase starts.
        Button(
            onClick = {
                val selectItem = when (selectedPlan.value.type) {
                    "Yearly" -> BillingConstants.YEARLY_SKU
                    "Monthly" -> BillingConstants.MONTHLY_SKU
                    else -> BillingConstants.FOREVER_SKU
                }
                viewModel.isSubscription = (selectItem == BillingConstants.MONTHLY_SKU ||
                        selectItem == BillingConstants.YEARLY_SKU)
                viewModel.makePurchase(
                    context.findActivity(), selectItem
                ) {
                    // The trailing lambda only raises the redirection dialog flag; makePurchase
                    // decides when it is called.
                    showRedirectionDialog.value = true
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(LocalDim.current.dimens_56)
                .scale(animatedScale),
            shape = RoundedCornerShape(LocalDim.current.dimens_16),
            colors = ButtonDefaults.buttonColors(
                containerColor = primaryBright
            )
        ) {
            // Reads the hoisted MutableState, so a trial emission or a card tap changes the label
            // without recreating the button.
            Text(
                buttonText.value,
                color = Color.White,
                fontSize = LocalDim.current.font_size_20
            )
        }
        // With freeTrialDays "7 days", selectedOption 0 and yearlyPrice "$49.99", the line reads
        // "7 days free, then $49.99 / yr. Cancel anytime."; any index other than 0 uses
        // monthlyPrice and "mo".
        if (hasFreeTrial.value) {
            Spacer(Modifier.height(LocalDim.current.dimens_10))
            Text(
                text = "$freeTrialDays free, then ${if (selectedOption == 0) yearlyPrice else monthlyPrice} / ${
                    if (selectedOption == 0) {
                        "yr"
                    } else "mo"
                }. Cancel anytime.",
                modifier = Modifier.fillMaxWidth(),
                color = primaryBright,
                fontSize = LocalDim.current.font_size_12,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(LocalDim.current.dimens_16))
        }
        // Fixed-height row whose two links are spread with SpaceAround.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(LocalDim.current.dimens_68),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(id = R.string.privacy_policy),
                style = TextStyle.Default.copy(
                    color = primaryBright,
                    fontSize = LocalDim.current.font_size_12,
                    letterSpacing = 0.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 23.sp
                ),
                modifier = Modifier.clickable {
                    // The link target comes from a string resource and opens in the default
                    // browser, not inside the app.
                    context.getString(R.string.WEB_PRIVACY_POLICY)
                        .launchWithDefaultBrowser(context)
                })

            Text(
                text = stringResource(id = R.string.terms_of_use),
                style = TextStyle.Default.copy(
                    color = primaryBright,
                    fontSize = LocalDim.current.font_size_12,
                    letterSpacing = 0.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 23.sp
                ),
                modifier = Modifier.clickable {
                    // Same pattern as the privacy link, using the terms string resource.
                    context.getString(R.string.WEB_TERMS_AND_CONDITION)
                        .launchWithDefaultBrowser(context)
                })
        }
    }
}

// The top-rated badge row: a mirrored feather, the rating, the top-rated label,
// the award year, and a second feather.
@Composable
private fun AppRating() {
    // IntrinsicSize.Min sets the row height to that of the tallest child, the text column, so the
    // feathers with fillMaxHeight stretch to that height and ContentScale.Crop trims them.
    Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
        // A horizontal scale of -1 mirrors the image, so one drawable serves both sides of the
        // badge.
        Image(painterResource(R.drawable.payment_feather), null, Modifier.fillMaxHeight().scale(-1f, 1f), alignment = Alignment.Center, contentScale = ContentScale.Crop)
        Spacer(Modifier.width(LocalDim.current.dimens_16))
        Column(Modifier.fillMaxHeight(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // Rating and award year come from PaymentManager at composition; no state is observed
            // here, so they change only when this composable recomposes.
            Text(
                text = PaymentManager.getRating(),
                style = TextStyle.Default.copy(
                    color = primaryBright,
                    fontSize = LocalDim.current.font_size_50,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = (-0.02).sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 59.sp
                )
            )
            
            Text(
                text = stringResource(R.string.top_rated_app),
                style = TextStyle.Default.copy(
                    color = primaryBright,
                    fontSize = LocalDim.current.font_size_20,
                    letterSpacing = (-0.01).sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 23.sp
                )
            )
            Spacer(Modifier.height(LocalDim.current.dimens_4))

            Text(
                text = PaymentManager.getAwardYear(), style = TextStyle.Default.copy(
                    color = primaryBright,
                    fontSize = LocalDim.current.font_size_16,
                    letterSpacing = (-0.01).sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 23.sp
                )
            )
        }
        Spacer(Modifier.width(LocalDim.current.dimens_16))
        Image(painterResource(R.drawable.payment_feather), null, Modifier.fillMaxHeight(), alignment = Alignment.Center, contentScale = ContentScale.Crop)
    }
}

// Title, subtitle and the bullet-point list section of the payment view.
@Composable
private fun TitleAndBulletList()
{
    // The app name resource is passed as the format argument of unlock_app.
    Text(
        modifier = Modifier,
        text = stringResource(R.string.unlock_app, stringResource(R.string.app_name)),
        style = TextStyle.Default.copy(
            color = primaryBright,
            fontSize = LocalDim.current.font_size_20,
            fontWeight = FontWeight.Bold,
            letterSpacing = (-0.01).sp,
            textAlign = TextAlign.Center, lineHeight = 23.sp
        )
    )

    // The spacer and subtitle share the parent column's centered alignment.
    Spacer(modifier = Modifier.height(LocalDim.current.dimens_6))
    Text(
        modifier = Modifier,
        text = stringResource(R.string.payment_subtitle),
        style = TextStyle.Default.copy(
            color = darkGrey,
            fontSize = LocalDim.current.font_size_16,
            letterSpacing = (-0.01).sp,
            textAlign = TextAlign.Center, lineHeight = 23.sp
        )
    )

    // Both spacing and background order matter below: the first padding insets the pink box from
    // the column edge, and the second insets the bullet rows inside it.
    Spacer(modifier = Modifier.height(LocalDim.current.dimens_24))

    // BULLET POINTS
    Column(
        modifier = Modifier
            .wrapContentSize()
            .padding(
                horizontal = LocalDim.current.dimens_24,
                vertical = 0.dp
            )
            .background(
                color = paymentPink,
                shape = RoundedCornerShape(LocalDim.current.dimens_10)
            )
            .padding(
                horizontal = LocalDim.current.dimens_16,
                vertical = LocalDim.current.dimens_20
            ),
        verticalArrangement = Arrangement.spacedBy(LocalDim.current.dimens_16),
        horizontalAlignment = Alignment.Start
    ) {
        // Each bullet is a pair of a drawable resource and a string resource, drawn in list order.
        for (point in PaymentManager.bulletPoints) {
            Row(
                modifier = Modifier,
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Center
            ) {
                // Only the height is fixed, so the icon width follows the drawable's aspect ratio.
                Image(
                    painter = painterResource(point.first),
                    contentDescription = null,
                    modifier = Modifier
                        .height(LocalDim.current.dimens_16)
                )

                Spacer(modifier = Modifier.width(LocalDim.current.dimens_8))
                Text(
                    modifier = Modifier,
                    text = stringResource(point.second),
                    style = TextStyle.Default.copy(
                        color = primaryBright,
                        fontSize = LocalDim.current.font_size_16,
                        letterSpacing = (-0.01).sp,
                        textAlign = TextAlign.Start, lineHeight = 23.sp,
                    )
                )
            }
        }
    }
}

// Draws the payment background with a clickable close image placed over its top start corner.
@Composable
private fun TopImage() {
    // Coroutine scope for the close action, cancelled when TopImage leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // The background image sets the size of the Box, and the close button is placed over its top
    // start corner.
    Box(Modifier, Alignment.TopStart) {
        Image(
            painter = painterResource(id = R.drawable.payment_background),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth(),
            alignment = Alignment.Center,
            contentScale = ContentScale.Crop)
        // The padding comes before clickable in the chain, so the tappable area is only the inner
        // box around the close icon; the 50 dp top padding keeps it below the status bar area,
        // which the sheet extends into.
        Box(
            Modifier
                .padding(
                    start = 9.dp,
                    top = 50.dp,
                    end = 12.dp,
                    bottom = 12.dp
                )
                .align(Alignment.TopStart)
                .clickable {
                    coroutineScope.launch {
                        // Taps within 300 ms of the last accepted one are ignored, so a quick
                        // double tap closes the sheet only once. For example, after a tap accepted at
                        // 1000 ms, a tap at 1300 is dropped and one at 1301 goes through.
                        if (lastClickTime + 300 < System.currentTimeMillis()) {
                            // The time is recorded before closing, so the next tap is compared
                            // against this one.
                            lastClickTime = System.currentTimeMillis()
                            // Closing goes through PaymentManager, which owns the sheet state, not
                            // through any local flag.
                            PaymentManager.closePaymentSheet()
                        }

                    }
                }) {
            // The icon is drawn at a fixed 32 dp size inside the padded, clickable box.
            Image(
                painter = painterResource(id = R.drawable.payment_x),
                contentDescription = null,
                modifier = Modifier
                    .size(LocalDim.current.dimens_32)
                    .align(Alignment.TopStart),
                alignment = Alignment.Center,
                contentScale = ContentScale.Crop)
        }
    }
}

// Lists the subscription plans, observes their prices in the billing view model
// and handles plan selection.
@Composable
private fun PlansList(
    buttonText: MutableState<String>,
    selectedPlan: MutableState<Plan>,
    hasFreeTrialLocal: MutableState<Boolean>,
    selectedOption: MutableIntState
) {
    // Context is used to resolve button labels from string resources when a trial emission arrives
    // or a card is tapped.
    val applicationContext = LocalContext.current
    // Same activity-scoped store as Payment, so these price observers read the view model that
    // Payment initialised.
    val applicationActivity = LocalContext.current.findActivity() as ViewModelStoreOwner
    val billingViewModel: BillingViewModel = viewModel<BillingViewModel>(applicationActivity)
    // A second owner, separate from the one in Payment; the eight observers below end when
    // PlansList leaves composition.
    val lifecycleOwner = rememberSheetLifecycleOwner()
    val view = LocalView.current
    // A snapshot state list, so replacing an entry by index recomposes only the cards that read
    // it; entries are never added or removed, which keeps the fixed indexes in the observers
    // valid.
    val plans: MutableList<Plan> = remember {
        mutableStateListOf(
            Plan("Yearly"),
            Plan("Monthly"),
            Plan("Lifetime")
        )
    }

    // Runs once per composition of PlansList, attaching eight observers that each rewrite one
    // field of one plan.
    LaunchedEffect(Unit) {
        lifecycleOwner.observe(billingViewModel.yearlyPrice, yearlyPriceObserver(plans))
        lifecycleOwner.observe(billingViewModel.monthlyPrice, monthlyPriceObserver(plans))
        lifecycleOwner.observe(billingViewModel.foreverPrice, foreverPriceObserver(plans))
        lifecycleOwner.observe(billingViewModel.yearlyPerWeekPrice, yearlyPerWeekPriceObserver(plans))
        lifecycleOwner.observe(billingViewModel.monthlyPerWeekPrice, monthlyPerWeekPriceObserver(plans))
        // Only this trial observer also writes the button label and trial flag; the monthly one
        // updates the card alone.
        lifecycleOwner.observe(billingViewModel.freeTrialYearly, freeTrialYearlyObserver(plans, applicationContext, buttonText, hasFreeTrialLocal))
        lifecycleOwner.observe(billingViewModel.freeTrialMonthly, freeTrialMonthlyObserver(plans, applicationContext))
        lifecycleOwner.observe(billingViewModel.yearlySavePercent, yearlySavePercentObserver(plans))
    }

    val dimens = LocalDim.current
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = dimens.dimens_8), verticalArrangement = Arrangement.spacedBy(dimens.dimens_16), horizontalAlignment = Alignment.Start) {
        // Selection is by index: tapping the Lifetime card sets index 2, finds a null trial,
        // clears the trial flag and sets the label to the continuee string.
        plans.forEachIndexed { index, plan ->
            PlanOption(plan, selectedOption.intValue == index) {
                selectedOption.intValue = index
                // The trial is read from the list at tap time, so a trial that arrived after
                // composition is taken into account.
                val trialText = plans.get(index).trial
                hasFreeTrialLocal.value = !trialText.isNullOrEmpty()
                if (trialText.isNullOrEmpty()) {
                    buttonText.value = applicationContext.getString(R.string.continuee)
                } else {
                    buttonText.value = applicationContext.getString(R.string.start_my_7_day_free_trial)
                }
                // selectedPlan gets the entry captured in this pass, which BottomButtons maps to a
                // SKU by its type.
                selectedPlan.value = plan
                // Haptic feedback on the current view after the state writes.
                view.vibrate()
            }
        }
    }
}

/**
 * One selectable plan card; both the row click and the radio button call the same onSelect.
 */
@Composable
private fun PlanOption(
    plan: Plan,
    isSelected: Boolean = false,
    onSelect: () -> Unit
) {
    // 1.06 when selected and 1 otherwise; animateFloatAsState eases between them over 300 ms
    // whenever isSelected flips.
    var targetScale = if (isSelected) 1.06f else 1f
    val scale = animateFloatAsState(
        targetValue = targetScale, label = "optionScale", animationSpec = tween(300)
    )

    // Scaling is applied before border and background, so the whole card, outline included, grows
    // when selected.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .scale(scale.value)
            .border(
                width = 2.dp,
                color = primaryBright.copy(alpha = if (!isSelected) .1f else 1f),
                shape = RoundedCornerShape(LocalDim.current.dimens_8)
            )
            .background(
                color = if (isSelected) paymentPink else backgroundWhite,
                shape = RoundedCornerShape(LocalDim.current.dimens_8)
            )
            .clickable { onSelect() }
            .padding(LocalDim.current.dimens_16),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column all width left after the radio button, keeping the
        // button at the end of the row.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = plan.type,
                    style = TextStyle(
                        color = primaryBright,
                        fontSize = LocalDim.current.font_size_20,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 23.sp,
                        letterSpacing = -0.01.sp
                    )
                )
                // The badge appears only for a non-null trial; the trial observers store null for
                // an empty string, so an empty trial never shows an empty badge.
                if (plan.trial != null) {
                    Spacer(Modifier.width(LocalDim.current.dimens_8))
                    Box(
                        modifier = Modifier
                            .background(primaryBright, RoundedCornerShape(LocalDim.current.dimens_5))
                            .padding(
                                start = LocalDim.current.dimens_8,
                                end = LocalDim.current.dimens_8,
                                top = LocalDim.current.dimens_4,
                                bottom = LocalDim.current.dimens_4,
                            ),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = plan.trial ?: "",
                            style = TextStyle(
                                color = Color.White,
                                fontSize = LocalDim.current.font_size_16,
                                fontWeight = FontWeight.Bold,
                                lineHeight = 23.sp,
                                letterSpacing = -0.01.sp
                            )
                        )
                    }
                }
            }
            Spacer(Modifier.height(LocalDim.current.dimens_8))
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Lifetime shows the bare price; the other plans show a per-week line and a price
                // with its billing period.
                if (plan.type == "Lifetime") {
                    Text(
                        text = plan.price,
                        style = TextStyle(
                            color = primaryBright,
                            fontSize = LocalDim.current.font_size_16,
                            lineHeight = 23.sp,
                            letterSpacing = -0.01.sp
                        )
                    )
                } else {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Before the per-week observer emits, perWeek is empty and this line
                            // shows just " / week".
                            Text(
                                text = plan.perWeek + " / week",
                                style = TextStyle(
                                    color = primaryBright,
                                    fontSize = LocalDim.current.font_size_16,
                                    lineHeight = 23.sp,
                                    letterSpacing = -0.01.sp
                                )
                            )
                            Spacer(modifier = Modifier.width(LocalDim.current.dimens_8))
                            Text(
                                text = plan.savePercent,
                                style = TextStyle(
                                    color = primaryBright,
                                    fontSize = LocalDim.current.font_size_16,
                                    fontWeight = FontWeight.Bold,
                                    lineHeight = 23.sp,
                                    letterSpacing = -0.01.sp
                                )
                            )
                        }
                        Spacer(modifier = Modifier.height(LocalDim.current.dimens_8))
                        // The if expression covers only the suffix, so a monthly price "$9.99"
                        // reads "$9.99 / mo" and a yearly one "$49.99 / yr".
                        Text(
                            text = plan.price + " " + if (plan.type == "Monthly")"/ mo" else "/ yr",
                            style = TextStyle(
                                color = primaryBright,
                                fontSize = LocalDim.current.font_size_12,
                                lineHeight = 23.sp,
                                letterSpacing = -0.01.sp
                            )
                        )
                    }
                }
            }
        }
        // Its colours are the same for both states, so only the filled dot marks the selection.
        RadioButton(
            selected = isSelected,
            onClick = onSelect,
            colors = RadioButtonDefaults.colors(
                selectedColor = primaryBright,
                unselectedColor = primaryBright
            )
        )
    }
}

/**
 * Review carousel: a pager with a very large page count that loops over PaymentManager.userRatings
 * by taking the page modulo the list size, advancing by itself every four seconds, with one
 * indicator dot per rating.
 */
@Composable
private fun UserRatings() {
    // Mirror of the pager's current page in plain int state, read by the auto-scroll loop to pick
    // the next page.
    val currentPage = remember { mutableIntStateOf(0) }

    // Each entry supplies three string resources drawn in order: a bold heading, the grey body and
    // a bold closing line.
    val ratingList = PaymentManager.userRatings

    // Start in the middle of a very large page range, aligned to the list size, so the ratings loop
    val initialPage = (256000 / 2) / ratingList.size * ratingList.size
    // With three ratings, initialPage is 128000 / 3 = 42666 times 3 = 127998, and 127998 % 3 = 0,
    // so the first rating shows first and the pager can scroll far in either direction.
    val pagerState = rememberPagerState(
        initialPage = initialPage,
        pageCount = { 256000 },
    )
    // Used as the auto-scroll effect key, so a swipe that settles on a new page restarts the
    // four-second wait.
    val settledPage = pagerState.settledPage

    LaunchedEffect(pagerState) {
        // Collect from the pager state a snapshotFlow reading the currentPage
        snapshotFlow { pagerState.currentPage }.collect { page ->
            currentPage.intValue = page
        }
    }


    //Scrolling to the Next page other than the current page.
    LaunchedEffect(settledPage) {
        // First advance comes 4000 ms after the pager settles; each finished animation changes
        // settledPage, which cancels and restarts this effect, so the loop body usually runs once
        // per page.
        delay(4000)
        while (true) {
            // Skipped while the user is dragging, so the automatic scroll does not fight a manual
            // swipe.
            if (!pagerState.isScrollInProgress) {
                // Moves one page forward from the mirrored current page over 500 ms; with the
                // large page count the end is not reached in normal use.
                pagerState.animateScrollToPage(
                    page = currentPage.intValue + 1,
                    animationSpec = tween(500)
                )
            }
            delay(4000)
        }
    }

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // requiredWidth overrides the parent's horizontal padding, so every page spans the full
        // screen width.
        HorizontalPager(state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .requiredWidth(getScreenWidthDp().dp)) { index ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp)
                    .padding(
                        horizontal = LocalDim.current.dimens_16,
                        vertical = 0.dp
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The modulo maps any of the pages back onto the rating list; page 127999 with
                // three ratings shows the second entry.
                val rating = ratingList[index % ratingList.size]
                Text(
                    text = stringResource(id = rating.first),
                    style = TextStyle.Default.copy(
                        color = primaryBright,
                        fontSize = LocalDim.current.font_size_16,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = (-0.01).sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 23.sp
                    ),
                )

                Spacer(modifier = Modifier.height(LocalDim.current.dimens_14))

                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.spacedBy(LocalDim.current.dimens_2),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Five stars are drawn for every review; the count does not come from the
                    // rating data.
                    repeat(5) {
                        Image(
                            painter = painterResource(id = R.drawable.payment_star),
                            modifier = Modifier.height(LocalDim.current.dimens_18),
                            contentDescription = null)
                    }

                }

                Spacer(modifier = Modifier.height(LocalDim.current.dimens_14))

                Text(
                    text = stringResource(id = rating.second),
                    style = TextStyle.Default.copy(
                        color = darkGrey,
                        fontSize = LocalDim.current.font_size_12,
                        letterSpacing = 0.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 16.sp
                    ),
                )

                Spacer(modifier = Modifier.height(LocalDim.current.dimens_24))

                Text(
                    text = stringResource(id = rating.third),
                    style = TextStyle.Default.copy(
                        color = primaryBright,
                        fontSize = LocalDim.current.font_size_16,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = (-0.01).sp,
                        lineHeight = 23.sp
                    ),
                )
            }
        }

        Spacer(modifier = Modifier.height(LocalDim.current.dimens_24))

        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // One dot per rating; the dot at currentPage modulo the list size fades to full
            // opacity over 500 ms and the others fade to 0.3.
            repeat(ratingList.size) { index ->
                val alpha = animateFloatAsState(
                    targetValue = if (pagerState.currentPage % ratingList.size == index) 1.0f else 0.3f,
                    animationSpec = tween(durationMillis = 500),
                    label = "dotFade"
                )
                // Padding comes before clip and background, so the spacing stays transparent and
                // only the 10 dp circle is coloured.
                Box( modifier = Modifier
                    .padding(LocalDim.current.dimens_3, vertical = 0.dp)
                    .clip(CircleShape)
                    .background(primaryBright.copy(alpha = alpha.value))
                    .size(LocalDim.current.dimens_10))
            }
        }
    }
}

@Composable
private fun PerkList() {
    // Perks come from PaymentManager.perks as triples of icon, title and description resources.
    Column(
        verticalArrangement = Arrangement.spacedBy(LocalDim.current.dimens_20),
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = LocalDim.current.dimens_36)
    ) {
        Text(
            text = stringResource(R.string.what_will_you_get),
            style = TextStyle.Default.copy(
                color = primaryBright,
                fontSize = LocalDim.current.font_size_20,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-0.01).sp,
                textAlign = TextAlign.Center,
                lineHeight = 23.sp
            )
        )
        Spacer(modifier = Modifier.height(LocalDim.current.dimens_4))
        // The last perk is not listed here
        PaymentManager.perks.dropLast(1).forEach {
            // Titles and descriptions are resolved here, so Perk receives plain strings and only
            // the icon as a resource id.
            Perk(
                icon = it.first,
                title = stringResource(it.second),
                description = stringResource(it.third)
            )
        }
    }
}

/**
 * Centered icon, bold title and grey description for one perk.
 */
@Composable
private fun Perk(
    icon: Int, title: String, description: String
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Only the height is fixed, so each icon keeps its drawable's aspect ratio.
        Image(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.height(LocalDim.current.dimens_21),
            alignment = Alignment.Center,
            contentScale = ContentScale.Crop
        )
        Spacer(modifier = Modifier.height(LocalDim.current.dimens_6))
        Text(
            text = title,
            style = TextStyle.Default.copy(
                color = primaryBright,
                fontSize = LocalDim.current.font_size_16,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-0.01).sp,
                textAlign = TextAlign.Center,
                lineHeight = 23.sp
            )
        )
        Spacer(modifier = Modifier.height(LocalDim.current.dimens_2))
        Text(
            text = description,
            style = TextStyle.Default.copy(
                color = darkGrey,
                fontSize = LocalDim.current.font_size_12,
                textAlign = TextAlign.Center,
                lineHeight = 16.sp
            )
        )
    }
}

/**
 * Clears the first-time-in-main flag in AppPreferences.
 */
private fun skipIntro() {
    AppPreferences.setFirstTimeInMain(false)
}

/** One plan card's data; the observers below replace a whole entry so the state list recomposes. */
data class Plan(
    val type: String,
    val price: String = "",
    val perWeek: String = "",
    val savePercent: String = "",
    val trial: String? = null
)

// The plans list is ordered Yearly (0), Monthly (1), Lifetime (2). Null emissions are ignored.
private fun yearlyPriceObserver(plans: MutableList<Plan>): (String?) -> Unit = { price ->
    price?.let { plans[0] = plans[0].copy(price = it) }
}

/**
 * Index 1 is the Monthly card; null emissions leave the last price in place.
 */
private fun monthlyPriceObserver(plans: MutableList<Plan>): (String?) -> Unit = { price ->
    price?.let { plans[1] = plans[1].copy(price = it) }
}

/**
 * The view model's forever price goes to index 2, the card labelled Lifetime.
 */
private fun foreverPriceObserver(plans: MutableList<Plan>): (String?) -> Unit = { price ->
    price?.let { plans[2] = plans[2].copy(price = it) }
}

/**
 * Per-week figures exist only for the two subscription cards; the Lifetime card never reads
 * perWeek.
 */
private fun yearlyPerWeekPriceObserver(plans: MutableList<Plan>): (String?) -> Unit = { price ->
    price?.let { plans[0] = plans[0].copy(perWeek = it) }
}

/**
 * Same replacement by copy as the other observers, so the state list sees a new entry and
 * recomposes that card.
 */
private fun monthlyPerWeekPriceObserver(plans: MutableList<Plan>): (String?) -> Unit = { price ->
    price?.let { plans[1] = plans[1].copy(perWeek = it) }
}

/**
 * Only the yearly card gets a save percentage; the monthly card shows an empty one.
 */
private fun yearlySavePercentObserver(plans: MutableList<Plan>): (String?) -> Unit = { percent ->
    percent?.let { plans[0] = plans[0].copy(savePercent = it) }
}

// The yearly plan is selected when the sheet opens, so its trial also sets the button text.
private fun freeTrialYearlyObserver(
    plans: MutableList<Plan>,
    context: Context,
    buttonText: MutableState<String>,
    hasFreeTrialLocal: MutableState<Boolean>
): (String?) -> Unit = { trial ->
    trial?.let {
        // A trial of "7 days" becomes the badge text "7 days free"; an empty string is stored as
        // null, which hides the badge.
        plans[0] = plans[0].copy(trial = if (it.isEmpty()) null else "$it free")
        hasFreeTrialLocal.value = it.isNotEmpty()
        // The label follows the yearly trial at once, whichever card is shown as selected at that
        // moment.
        buttonText.value = context.getString(if (it.isEmpty()) R.string.continuee else R.string.start_my_7_day_free_trial)
    }
}

/**
 * The monthly trial changes the card alone; the label and trial flag change only when that card is
 * tapped.
 */
private fun freeTrialMonthlyObserver(plans: MutableList<Plan>, context: Context): (String?) -> Unit = { trial ->
    trial?.let { plans[1] = plans[1].copy(trial = if (it.isEmpty()) null else "$it free") }
}

/**
 * Top-level, so it is shared by every TopImage and kept for the life of the process; starting at 0
 * lets the first tap through.
 */
private var lastClickTime: Long = 0L

/** Opens the redeem-gift screen on the main graph and closes the sheet over it. */
private suspend fun redeemGiftButtonAction() {
    // With a null navigator the safe call skips navigation, and the sheet is still closed.
    NavDrawerManager.navigator?.navigate(RedeemGiftScreenDestination)
    PaymentManager.closePaymentSheet()
}

/**
 * A lifecycle that lasts while the sheet is composed: observers bound to it are removed when the
 * sheet closes, so opening it again adds no second set.
 */
@Composable
private fun rememberSheetLifecycleOwner(): LifecycleOwner {
    // Remembered so the same registry is used across recompositions and a new one is created on
    // each entry into composition.
    val owner = remember { SheetLifecycleOwner() }
    DisposableEffect(owner) {
        // Setting RESUMED directly moves the registry through CREATED and STARTED, so observers
        // that need an active lifecycle start receiving values.
        owner.lifecycle.currentState = Lifecycle.State.RESUMED
        // A DESTROYED registry cannot be revived, which is why a new owner is remembered the next
        // time this composable enters composition.
        onDispose { owner.lifecycle.currentState = Lifecycle.State.DESTROYED }
    }
    return owner
}

/**
 * Minimal owner whose state is set only by rememberSheetLifecycleOwner.
 */
private class SheetLifecycleOwner : LifecycleOwner {
    /**
     * Passing this to LifecycleRegistry makes the owner report its own registry.
     */
    override val lifecycle = LifecycleRegistry(this)
}
