package com.app.features.view.composables.screens

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.R
import com.app.core.extension.findActivity
import com.app.features.billing.BillingConstants
import com.app.features.util.launchWithDefaultBrowser
import com.app.features.viewModel.BillingViewModel
import com.app.ui.theme.PrimaryBright
import unnamed.LocalDim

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
    val activity = context.findActivity()

    // Scoped to the hosting activity so the billing state is shared across screens
    val viewModel: BillingViewModel = viewModel(viewModelStoreOwner = activity as ViewModelStoreOwner)

    val infiniteTransition = rememberInfiniteTransition(label = "infiniteTransition")
    // The button pulses from 1.0 to 1.04 scale and back. Each leg takes 500 ms, so one full pulse
    // lasts 1 s and repeats while the button is shown.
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
        // Any plan type other than exactly "Yearly" or "Monthly" falls through to the forever SKU.
        // The view model is flagged as a subscription only for the monthly and yearly SKUs, and
        // the flag is set before the purchase starts.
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
                    context.findActivity(), selectItem.zza()
                ) {
                    // This is the only place on this screen that raises the redirection dialog. It
                    // runs only when makePurchase invokes this callback.
                    showRedirectionDialog.value = true
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(LocalDim.current.dimens_56)
                .scale(animatedScale),
            shape = RoundedCornerShape(LocalDim.current.dimens_16),
            colors = ButtonDefaults.buttonColors(
                containerColor = PrimaryBright
            )
        ) {
            Text(
                buttonText.value,
                color = Color.White,
                fontSize = LocalDim.current.font_size_20
            )
        }
        // The trial line picks its price from selectedOption, not selectedPlan, so the two must
        // agree. 0 gives the yearly price and "yr"; any other value gives the monthly price and
        // "mo". For example, "7 days" and "$29.99" with option 0 give "7 days free, then $29.99 /
        // yr. Cancel anytime."
        if (hasFreeTrial.value) {
            Spacer(Modifier.height(LocalDim.current.dimens_10))
            Text(
                text = "$freeTrialDays free, then ${if (selectedOption == 0) yearlyPrice else monthlyPrice} / ${
                    if (selectedOption == 0) {
                        "yr"
                    } else "mo"
                }. Cancel anytime.",
                modifier = Modifier.fillMaxWidth(),
                color = PrimaryBright,
                fontSize = LocalDim.current.font_size_12,
                textAlign = TextAlign.Center
            )
            // The spacers sit inside the trial branch, so without a trial the links follow the
            // button directly.
            Spacer(Modifier.height(LocalDim.current.dimens_16))
        }
        // The row's fixed height keeps the links' touch area steady whether or not the trial text
        // is shown.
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
                    color = PrimaryBright,
                    fontSize = LocalDim.current.font_size_12,
                    letterSpacing = 0.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 23.sp
                ),
                modifier = Modifier.clickable {
                    // The target address comes from a string resource rather than the visible
                    // label, so the label and the link can change independently.
                    context.getString(R.string.WEB_PRIVACY_POLICY)
                        .launchWithDefaultBrowser(context)
                })

            Text(
                text = stringResource(id = R.string.terms_of_use),
                style = TextStyle.Default.copy(
                    color = PrimaryBright,
                    fontSize = LocalDim.current.font_size_12,
                    letterSpacing = 0.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 23.sp
                ),
                modifier = Modifier.clickable {
                    context.getString(R.string.WEB_TERMS_AND_CONDITION)
                        .launchWithDefaultBrowser(context)
                })
        }
    }
}
