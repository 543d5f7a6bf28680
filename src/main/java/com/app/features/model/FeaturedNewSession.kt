package com.app.features.model

/**
 * A featured or new session card on Home. featuredId names the card; session is what it plays.
 */
data class FeaturedNewSession(
    val featuredId: Int,
    val description: String,
    val sessionImageUrl: String?,
    val audioFileName: String?,
    val session: SessionItem,
)
