package com.app.features.view.composables.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.R
import com.app.core.extension.findActivity
import com.app.core.extension.observe
import com.app.core.extension.vibrate
import com.app.features.viewModel.BillingViewModel
import unnamed.LocalDim

// Lists the subscription plans, observes their prices in the billing view model
// and handles plan selection.
@Composable
private fun PlansList(
    buttonText: MutableState<String>,
    selectedPlan: MutableState<Plan?>,
    hasFreeTrialLocal: MutableState<Boolean>,
    selectedOption: MutableIntState
) {
    val applicationContext = LocalContext.current
    // The view model is scoped to the activity, so every composable passing the same owner shares
    // one instance. The cast throws if that activity is not a ViewModelStoreOwner.
    val applicationActivity = LocalContext.current.findActivity() as ViewModelStoreOwner
    val billingViewModel: BillingViewModel = viewModel<BillingViewModel>(applicationActivity)
    val lifecycleOwner = LocalLifecycleOwner.current
    val view = LocalView.current
    // The plan order sets the index kept in selectedOption. A state list lets the observers'
    // updates recompose the options.
    val plans: MutableList<Plan> = remember {
        mutableStateListOf(
            Plan("Yearly"),
            Plan("Monthly"),
            Plan("Lifetime")
        )
    }

    // The Unit key runs this block once per entry into composition, so observers are not added
    // again on each recomposition.
    LaunchedEffect(Unit) {
        lifecycleOwner.observe(billingViewModel.yearlyPrice, yearlyPriceObserver(plans))
        lifecycleOwner.observe(billingViewModel.monthlyPrice, monthlyPriceObserver(plans))
        lifecycleOwner.observe(billingViewModel.foreverPrice, foreverPriceObserver(plans))
        lifecycleOwner.observe(billingViewModel.yearlyPerWeekPrice, yearlyPerWeekPriceObserver(plans))
        lifecycleOwner.observe(billingViewModel.monthlyPerWeekPrice, monthlyPerWeekPriceObserver(plans))
        // Only the yearly trial observer gets the button text and trial flag, so those follow the
        // yearly plan.
        lifecycleOwner.observe(billingViewModel.freeTrialYearly, freeTrialYearlyObserver(plans, applicationContext, buttonText, hasFreeTrialLocal))
        lifecycleOwner.observe(billingViewModel.freeTrialMonthly, freeTrialMonthlyObserver(plans, applicationContext))
        lifecycleOwner.observe(billingViewModel.yearlySavePercent, yearlySavePercentObserver(plans))
    }

    val dimens = LocalDim.current
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = dimens.dimens_8), verticalArrangement = Arrangement.spacedBy(dimens.dimens_16), horizontalAlignment = Alignment.Start) {
        plans.forEachIndexed { index, plan ->
            PlanOption(plan, selectedOption.intValue == index) {
                selectedOption.intValue = index
                val trialText = plans.get(index).trial
                // A null or empty trial shows the plain continue label.
                if (trialText.isNullOrEmpty()) {
                    buttonText.value = applicationContext.getString(R.string.continuee)
                } else {
                    buttonText.value = applicationContext.getString(R.string.start_my_7_day_free_trial)
                }
                selectedPlan.value = plan
                view.vibrate()
            }
        }
    }
}
