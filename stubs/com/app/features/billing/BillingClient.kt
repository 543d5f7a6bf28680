// Stand-in for the Google Play Billing client (the Play Store's billing service), which can't be
// had here. It lists the app's three products with prices from its own catalogue below, reports no
// owned purchase and answers every purchase as not completed. Only a test's own call,
// BillingClient.reportPurchaseForTest(productId), makes it report a purchase of that product.
package com.app.features.billing

import android.app.Activity
import java.util.Calendar

class BillingClient {

    /** A product as the store lists it; billingPeriodMonths is 0 for a one-time product. */
    class Product(
        val productId: String,
        val subscription: Boolean,
        val formattedPrice: String,
        val priceAmountMicros: Long,
        val priceCurrencyCode: String,
        val billingPeriodMonths: Int,
        val freeTrialDays: Int,
    )

    /** A purchase the store reports; expiryTime is null for a one-time product. */
    class Purchase(val productId: String, val purchaseTime: Long, val expiryTime: Long?)

    fun startConnection(onSetupFinished: (connected: Boolean) -> Unit) {
        onSetupFinished(true)
    }

    fun queryProducts(productIds: List<String>, onResult: (List<Product>) -> Unit) {
        onResult(catalogue.filter { it.productId in productIds })
    }

    fun queryPurchases(onResult: (List<Purchase>) -> Unit) {
        onResult(reportedPurchases.toList())
    }

    /** Answers with the purchase, or with null and the store's error message. */
    fun launchPurchase(activity: Activity, productId: String, onResult: (Purchase?, String?) -> Unit) {
        val purchase = reportedPurchases.find { it.productId == productId }
        if (purchase != null) onResult(purchase, null)
        else onResult(null, "The purchase was not completed.")
    }

    companion object {
        private val catalogue = listOf(
            Product(BillingConstants.YEARLY_SKU, true, "$39.99", 39_990_000, "USD", 12, 7),
            Product(BillingConstants.MONTHLY_SKU, true, "$9.99", 9_990_000, "USD", 1, 0),
            Product(BillingConstants.FOREVER_SKU, false, "$99.99", 99_990_000, "USD", 0, 0),
        )

        private val reportedPurchases = mutableListOf<Purchase>()

        /** For tests only: the store reports productId as bought now (owned, and completed when bought). */
        fun reportPurchaseForTest(productId: String) {
            val product = catalogue.first { it.productId == productId }
            val now = Calendar.getInstance()
            val purchaseTime = now.timeInMillis
            now.add(Calendar.MONTH, product.billingPeriodMonths)
            reportedPurchases += Purchase(productId, purchaseTime, if (product.subscription) now.timeInMillis else null)
        }

        /** For tests only: the store forgets the purchases reportPurchaseForTest gave. */
        fun clearPurchasesForTest() {
            reportedPurchases.clear()
        }
    }
}
