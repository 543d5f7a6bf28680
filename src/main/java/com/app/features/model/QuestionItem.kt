/*
 * A question holding only its text.
 */
package com.app.features.model

data class QuestionItem(
    val text: String,
)
