package com.app.features.util

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import java.text.SimpleDateFormat
import java.util.Locale

object Constants {

    /**
     * App names (flavours) the signed-in user had paid for before; filled by the first-time
     * migration from the server's answer. Empty until then.
     */
    val previouslyPaidApps: MutableList<String> = mutableListOf()

    /** Date of a streak-freeze row in the activity list. */
    val streakFreezeUsedTimeFormat = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)

    /** Date and time of a listen in the activity list. */
    val activityTimeFormat = SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.ENGLISH)

    /** The onboarding pages' texts and images fade in while sliding up. */
    val ONBOARDING_FADE_SLIDE_IN: EnterTransition =
        fadeIn(animationSpec = tween(durationMillis = 600)) +
            slideInVertically(animationSpec = tween(durationMillis = 600)) { height -> height / 4 }
}
