package com.app.features.billing

/**
 * The store's product ids of the three plans: the yearly and monthly subscriptions and the
 * lifetime (one-time) purchase.
 */
object BillingConstants {
    const val YEARLY_SKU = "com.app.relaxcompletely.yearly"
    const val MONTHLY_SKU = "com.app.relaxcompletely.monthly"
    const val FOREVER_SKU = "com.app.relaxcompletely.forever"
}
