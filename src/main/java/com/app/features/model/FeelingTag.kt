/*
 * Feelings sent in SetFeelingBody; Gson writes each as its constant name.
 */
package com.app.features.model

enum class FeelingTag {
    None, Happy, Calm, Tired, Anxious, Stressed, Sad
}
