package com.app.features.util

import com.app.R
import com.dokar.sheets.BottomSheetState

/**
 * The paywall: the payment sheet's state, what opens and closes it, and the content it shows.
 */
object PaymentManager {

    val paymentSheetState = BottomSheetState()

    /** Run once after a purchase made from the sheet opened with it. */
    private var onPaymentCompleted: (() -> Unit)? = null

    suspend fun openPaymentSheet(onPaymentCompleted: (() -> Unit)? = null) {
        this.onPaymentCompleted = onPaymentCompleted
        paymentSheetState.expand()
    }

    suspend fun closePaymentSheet() {
        onPaymentCompleted = null
        paymentSheetState.collapse()
    }

    /** A purchase succeeded: runs the callback the sheet was opened with, once. */
    fun paymentCompleted() {
        val callback = onPaymentCompleted
        onPaymentCompleted = null
        callback?.invoke()
    }

    /** What premium gives, as (icon, text). */
    val bulletPoints: List<Pair<Int, Int>> = listOf(
        Pair(R.drawable.ic_check_white, R.string.payment_bullet_all_sessions),
        Pair(R.drawable.ic_check_white, R.string.payment_bullet_offline),
        Pair(R.drawable.ic_check_white, R.string.payment_bullet_new_sessions),
    )

    /** Premium perks as (icon, title, description). */
    val perks: List<Triple<Int, Int, Int>> = listOf(
        Triple(R.drawable.ic_sessions, R.string.perk_title_sessions, R.string.perk_desc_sessions),
        Triple(R.drawable.ic_download, R.string.perk_title_offline, R.string.perk_desc_offline),
        Triple(R.drawable.ic_playlists, R.string.perk_title_playlists, R.string.perk_desc_playlists),
        Triple(R.drawable.ic_book, R.string.perk_title_book, R.string.perk_desc_book),
    )

    /** Users' reviews as (headline, review, reviewer). */
    val userRatings: List<Triple<Int, Int, Int>> = listOf(
        Triple(R.string.rating_title_1, R.string.onboarding_card_1_review_1, R.string.onboarding_card_1_reviewer_1),
        Triple(R.string.rating_title_2, R.string.onboarding_card_1_review_2, R.string.onboarding_card_1_reviewer_2),
        Triple(R.string.rating_title_3, R.string.onboarding_card_1_review_3, R.string.onboarding_card_1_reviewer_3),
    )

    /** The app's store rating. */
    fun getRating(): String = "4.8"

    /** The year of the app's award. */
    fun getAwardYear(): String = "2023"
}
