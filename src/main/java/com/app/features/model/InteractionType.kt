/*
 * Reactions to a featured card, sent by constant name in FeaturedInteractionBody.
 */
package com.app.features.model

enum class InteractionType {
    Interacted, Dismissed
}
