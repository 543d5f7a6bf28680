package com.app.features.util

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Decides when the in-app prompts show, from what AppPreferences keeps: how long the app has been
 * installed and which prompts were already shown. Each prompt shows once, and never both at once.
 */
object ApptentiveManager {

    /** Days after install before the reminder prompt. */
    private const val REMINDER_POPUP_AFTER_DAYS = 1

    /** Days after install before the feedback (support) prompt. */
    private const val SUPPORT_POPUP_AFTER_DAYS = 7

    /** The feedback prompt: once, a week after install, once the reminder prompt is
     * past (shown, or a reminder is set). */
    fun checkToShowSupportPopup(): Boolean {
        val reminderPromptDone = AppPreferences.reminderPopupShown || AppPreferences.getReminderState() != "off"
        if (AppPreferences.supportPopupShown || !reminderPromptDone) return false
        if (daysSinceInstall() < SUPPORT_POPUP_AFTER_DAYS) return false
        AppPreferences.supportPopupShown = true
        return true
    }

    /** The reminder prompt: once, a day after install, while no reminder is set. */
    fun checkToShowReminderPopup(): Boolean {
        if (AppPreferences.reminderPopupShown || AppPreferences.getReminderState() != "off") return false
        if (daysSinceInstall() < REMINDER_POPUP_AFTER_DAYS) return false
        AppPreferences.reminderPopupShown = true
        return true
    }

    private fun daysSinceInstall(): Long {
        val installDate = AppPreferences.getInstallDate()
            ?.let { SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(it) }
            ?: return 0
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - installDate.time)
    }
}
