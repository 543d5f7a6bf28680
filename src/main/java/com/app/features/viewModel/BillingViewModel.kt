package com.app.features.viewModel

import android.app.Activity
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.app.R
import com.app.core.platform.BaseViewModel
import com.app.features.billing.BillingClient
import com.app.features.billing.BillingConstants
import com.app.features.useCase.RedeemGiftUseCase
import com.app.features.util.AnalyticsManager
import com.app.features.util.AppPreferences
import com.app.features.util.PaymentManager
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Talks to the store's billing client: connects, lists the three plans with their prices, buys
 * one, and restores what the store reports as owned. The subscription is stored only in
 * handlePurchaseSuccess, for a purchase the store reported.
 */
@HiltViewModel
class BillingViewModel @Inject constructor(
    private val redeemGiftUseCase: RedeemGiftUseCase
) : BaseViewModel() {

    private var billingClient: BillingClient? = null
    private val products = mutableMapOf<String, BillingClient.Product>()

    val billingLoaded = MutableLiveData(false)
    val purchasesLoaded = MutableLiveData(false)
    val purchaseSuccess = MutableLiveData<BillingClient.Purchase?>()
    val billingError = MutableLiveData<String?>()

    val yearlyPrice = MutableLiveData<String?>()
    val monthlyPrice = MutableLiveData<String?>()
    val foreverPrice = MutableLiveData<String?>()
    val yearlyPerWeekPrice = MutableLiveData<String?>()
    val monthlyPerWeekPrice = MutableLiveData<String?>()
    val yearlySavePercent = MutableLiveData<String?>()
    val freeTrialYearly = MutableLiveData<String?>()
    val freeTrialMonthly = MutableLiveData<String?>()

    /** Set by the sheet before makePurchase: true for the monthly and yearly plans. */
    var isSubscription = false

    /** Connects once; later calls find the connection made. Owned purchases are restored. */
    fun initBilling(activity: Activity) {
        if (billingClient != null) return
        val client = BillingClient()
        billingClient = client
        client.startConnection { connected ->
            if (!connected) {
                billingClient = null
                return@startConnection
            }
            billingLoaded.value = true
            restoreOwnedPurchase(activity, isManually = false) {
                purchasesLoaded.value = true
            }
        }
    }

    /** Posts an owned purchase to purchaseSuccess, and loads the prices. */
    fun checkSubscriptionStatus(activity: Activity) {
        queryOfferings(activity)
        billingClient?.queryPurchases { purchases ->
            purchases.firstOrNull()?.let { purchaseSuccess.value = it }
        }
    }

    fun queryOfferings(activity: Activity) {
        val skus = listOf(BillingConstants.YEARLY_SKU, BillingConstants.MONTHLY_SKU, BillingConstants.FOREVER_SKU)
        billingClient?.queryProducts(skus) { list ->
            list.forEach { products[it.productId] = it }
            val yearly = products[BillingConstants.YEARLY_SKU]
            val monthly = products[BillingConstants.MONTHLY_SKU]
            yearlyPrice.value = yearly?.formattedPrice
            monthlyPrice.value = monthly?.formattedPrice
            foreverPrice.value = products[BillingConstants.FOREVER_SKU]?.formattedPrice
            yearlyPerWeekPrice.value = yearly?.let { perWeekPrice(it) }
            monthlyPerWeekPrice.value = monthly?.let { perWeekPrice(it) }
            freeTrialYearly.value = yearly?.let { freeTrialText(it) }
            freeTrialMonthly.value = monthly?.let { freeTrialText(it) }
            if (yearly != null && monthly != null) {
                yearlySavePercent.value =
                    "Save ${100 - yearly.priceAmountMicros * 100 / (monthly.priceAmountMicros * 12)}%"
            }
        }
    }

    /** Buys productId; a purchase comes back through purchaseSuccess, anything else calls onError. */
    fun makePurchase(activity: Activity, productId: String, onError: () -> Unit) {
        val client = billingClient
        if (client == null || products[productId]?.subscription != isSubscription) {
            billingError.value = activity.getString(R.string.billing_error)
            onError()
            return
        }
        client.launchPurchase(activity, productId) { purchase, error ->
            if (purchase != null) {
                purchaseSuccess.value = purchase
            } else {
                billingError.value = error
                onError()
            }
        }
    }

    /**
     * Stores the subscription and its expiry date for the purchase in purchaseSuccess, then runs
     * the sheet's completion and closes the sheet. Without a reported purchase nothing happens.
     */
    suspend fun handlePurchaseSuccess(isManually: Boolean, context: Context) {
        val purchase = purchaseSuccess.value ?: return
        // Cleared first, so a sheet opened later is not handed this purchase again.
        purchaseSuccess.value = null
        billingError.value = null
        AppPreferences.userSubscribed = true
        AppPreferences.setSubscriptionExpDate(
            purchase.expiryTime?.let { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(it)) } ?: ""
        )
        AnalyticsManager.trackEvent(if (isManually) "Purchase_Restored" else "Purchase_Completed", purchase.productId)
        PaymentManager.paymentCompleted()
        PaymentManager.closePaymentSheet()
    }

    /** Asks the store for owned purchases: onResult(true) after restoring one, false when there is none. */
    fun restorePurchase(activity: Activity, onResult: (Boolean) -> Unit) {
        initBilling(activity)
        if (billingClient == null) onResult(false)
        else restoreOwnedPurchase(activity, isManually = true, onResult)
    }

    /** Sends the gift code to the server; an empty code is refused before sending. */
    fun redeemGift(code: String, context: Context, onResult: (String) -> Unit) {
        if (code.isBlank()) {
            onResult(context.getString(R.string.enter_gift_code))
            return
        }
        redeemGiftUseCase(code.trim()) { result ->
            onResult(result.fold({ it.getFailureMessage(context) ?: context.getString(R.string.an_error_has_occurred) }, { it }))
        }
    }

    private fun restoreOwnedPurchase(context: Context, isManually: Boolean, onResult: (Boolean) -> Unit) {
        billingClient?.queryPurchases { purchases ->
            val purchase = purchases.firstOrNull()
            if (purchase != null) {
                purchaseSuccess.value = purchase
                viewModelScope.launch { handlePurchaseSuccess(isManually, context) }
            }
            onResult(purchase != null)
        }
    }

    private fun perWeekPrice(product: BillingClient.Product): String {
        val format = NumberFormat.getCurrencyInstance()
        format.currency = Currency.getInstance(product.priceCurrencyCode)
        return format.format(product.priceAmountMicros / 1_000_000.0 / (product.billingPeriodMonths * 52 / 12.0))
    }

    private fun freeTrialText(product: BillingClient.Product): String =
        if (product.freeTrialDays > 0) "${product.freeTrialDays} days" else ""
}
