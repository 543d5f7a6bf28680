/*
 * A notification's texts, with isPayment marking payment notices.
 */
package com.app.features.model

data class NotificationMessage(
    val isPayment: Boolean,
    val title: String,
    val message: String,
    val description: String,
)
