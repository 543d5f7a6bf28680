/*
 * Keeps the app's settings and the signed-in user's data in one private SharedPreferences file,
 * each value behind a property or a get/set pair with its own default. init must run before any
 * accessor, because prefs is lateinit. Each setter opens an editor and calls apply, so the new
 * value is readable in memory at once while the disk write happens later. Use cases read email and
 * pass here to build request bodies, and ApptentiveManager reads the install date, reminder state
 * and prompt flags.
 */
package com.app.features.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's persistent settings and the signed-in user's data, kept in SharedPreferences.
 * init(context) must run at process start (HarmonyApplication.onCreate).
 */
object AppPreferences {

    /**
     * The file name: changing it makes the app start from an empty file and lose every stored
     * value.
     */
    private const val PREFS_NAME = "harmony_preferences"

    /**
     * Each key string is the persisted name of its value, so renaming one leaves the old value
     * unreadable.
     */
    private const val KEY_EMAIL = "email"
    private const val KEY_PASS = "pass"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_USER_LOGGED = "user_logged"
    private const val KEY_USER_SUBSCRIBED = "user_subscribed"
    private const val KEY_SUBSCRIPTION_EXP_DATE = "subscription_exp_date"
    private const val KEY_MIGRATION_FIRST_TIME = "migration_first_time"
    /**
     * A prefix completed with a session id, so session 42 uses "file_downloaded_42".
     */
    private const val KEY_FILE_DOWNLOADED = "file_downloaded_"
    private const val KEY_PLAYER_BACKGROUND = "player_background"
    private const val KEY_IGNORE_ACHIEVEMENTS = "ignore_achievements"
    private const val KEY_FIRST_TIME_LOADED_ACHIEVEMENTS = "first_time_loaded_achievements"
    private const val KEY_ACHIEVEMENT_MESSAGES_SHOWN = "achievement_messages_shown"
    private const val KEY_FIRST_RUN = "first_run"
    private const val KEY_NOTIFICATION_ALLOWED = "notification_allowed"
    private const val KEY_INSTALL_DATE = "install_date"
    private const val KEY_FIRST_TIME_IN_MAIN = "first_time_in_main"
    private const val KEY_OVERLAY_DONE = "overlay_done"
    private const val KEY_BOOK_CURRENT_PAGE = "book_current_page"
    private const val KEY_REMINDER_STATE = "reminder_state"
    private const val KEY_REMINDER_DAY = "reminder_day"
    private const val KEY_REMINDER_HOUR = "reminder_hour"
    private const val KEY_REMINDER_MINUTE = "reminder_minute"
    private const val KEY_FIRST_USE_PLAYLISTS_INSERTED = "first_use_playlists_inserted"
    /**
     * A prefix completed as page_field, so page 3 field 2 uses "workbook_answer_3_2". The
     * underscore keeps page 1 field 12 ("1_12") apart from page 11 field 2 ("11_2").
     */
    private const val KEY_WORKBOOK_ANSWER = "workbook_answer_"
    private const val KEY_SUPPORT_POPUP_SHOWN = "support_popup_shown"
    private const val KEY_REMINDER_POPUP_SHOWN = "reminder_popup_shown"

    /**
     * Assigned only by init; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences

    /** The application context, for the util objects that work without a caller's context. */
    internal lateinit var appContext: Context
        private set

    fun init(context: Context) {
        // The application context is kept rather than the caller's, so a passed Activity is not
        // held by this object for the life of the process.
        appContext = context.applicationContext
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    // User

    var email: String?
        get() = prefs.getString(KEY_EMAIL, null)
        set(value) = prefs.edit().putString(KEY_EMAIL, value).apply()

    var pass: String?
        get() = prefs.getString(KEY_PASS, null)
        set(value) = prefs.edit().putString(KEY_PASS, value).apply()

    /**
     * The raw stored id. getUserID normalizes it: "007" gives "7", and a non-numeric or missing id
     * gives "0".
     */
    var userId: String?
        get() = prefs.getString(KEY_USER_ID, null)
        set(value) = prefs.edit().putString(KEY_USER_ID, value).apply()

    /** The user id as an integer string; "0" when there is no user (guest). */
    fun getUserID(): String = userId?.toIntOrNull()?.toString() ?: "0"

    /**
     * Defaults to false, so a fresh install reads as signed out.
     */
    var isUserLogged: Boolean
        get() = prefs.getBoolean(KEY_USER_LOGGED, false)
        set(value) = prefs.edit().putBoolean(KEY_USER_LOGGED, value).apply()

    var userSubscribed: Boolean
        get() = prefs.getBoolean(KEY_USER_SUBSCRIBED, false)
        set(value) = prefs.edit().putBoolean(KEY_USER_SUBSCRIBED, value).apply()

    /**
     * Returns the same value as userSubscribed.
     */
    fun isUserSubscribed(): Boolean = userSubscribed

    /** Subscription expiry as "yyyy-MM-dd HH:mm:ss"; empty for a lifetime purchase, null when unknown. */
    fun getSubscriptionExpDate(): String? = prefs.getString(KEY_SUBSCRIPTION_EXP_DATE, null)

    /**
     * Passing null removes the key, so the getter returns null again.
     */
    fun setSubscriptionExpDate(date: String?) {
        prefs.edit().putString(KEY_SUBSCRIPTION_EXP_DATE, date).apply()
    }

    /** Signs the user out on this device: credentials, id, login and subscription state, per-user flags. */
    fun clearUserCredentials() {
        // All removals go through one editor and one apply, so they are committed together. The
        // install date, reminder settings, download flags, workbook answers, achievement flags and
        // migration marker are not removed and survive sign-out.
        prefs.edit()
            .remove(KEY_EMAIL)
            .remove(KEY_PASS)
            .remove(KEY_USER_ID)
            .remove(KEY_USER_LOGGED)
            .remove(KEY_USER_SUBSCRIBED)
            .remove(KEY_SUBSCRIPTION_EXP_DATE)
            .remove(KEY_FIRST_USE_PLAYLISTS_INSERTED)
            .apply()
    }

    /** True once the first-time migration has run on this install. */
    val containsMigrationFirstTime: Boolean
        get() = prefs.contains(KEY_MIGRATION_FIRST_TIME)

    /**
     * containsMigrationFirstTime checks only whether the key is present, so the stored true works
     * only as a marker. Clearing credentials leaves it in place.
     */
    fun setMigrationFirstTime() {
        prefs.edit().putBoolean(KEY_MIGRATION_FIRST_TIME, true).apply()
    }

    // Sessions and player

    fun getIsFileDownloaded(sessionId: Int): Boolean = prefs.getBoolean(KEY_FILE_DOWNLOADED + sessionId, false)

    /**
     * Storing false keeps the key with the value false instead of removing it; both cases read as
     * not downloaded.
     */
    fun setIsFileDownloaded(sessionId: Int, downloaded: Boolean) {
        prefs.edit().putBoolean(KEY_FILE_DOWNLOADED + sessionId, downloaded).apply()
    }

    /**
     * Reads 0 when never set.
     */
    var playerBackground: Int
        get() = prefs.getInt(KEY_PLAYER_BACKGROUND, 0)
        set(value) = prefs.edit().putInt(KEY_PLAYER_BACKGROUND, value).apply()

    /** True once the default playlists have been created for this user's first use. */
    var firstUsePlaylistsInserted: Boolean
        get() = prefs.getBoolean(KEY_FIRST_USE_PLAYLISTS_INSERTED, false)
        set(value) = prefs.edit().putBoolean(KEY_FIRST_USE_PLAYLISTS_INSERTED, value).apply()

    // Achievements

    var ignoreAchievements: Boolean
        get() = prefs.getBoolean(KEY_IGNORE_ACHIEVEMENTS, false)
        set(value) = prefs.edit().putBoolean(KEY_IGNORE_ACHIEVEMENTS, value).apply()

    /**
     * Defaults to true, so it reads true until something sets it to false.
     */
    var isFirstTimeLoadedAchievements: Boolean
        get() = prefs.getBoolean(KEY_FIRST_TIME_LOADED_ACHIEVEMENTS, true)
        set(value) = prefs.edit().putBoolean(KEY_FIRST_TIME_LOADED_ACHIEVEMENTS, value).apply()

    /**
     * A count that is 0 until first set.
     */
    var achievementMessagesShown: Int
        get() = prefs.getInt(KEY_ACHIEVEMENT_MESSAGES_SHOWN, 0)
        set(value) = prefs.edit().putInt(KEY_ACHIEVEMENT_MESSAGES_SHOWN, value).apply()

    // First run and onboarding

    var firstRun: Boolean
        get() = prefs.getBoolean(KEY_FIRST_RUN, true)
        set(value) = prefs.edit().putBoolean(KEY_FIRST_RUN, value).apply()

    fun setNotificationAllowed(allowed: Boolean) {
        prefs.edit().putBoolean(KEY_NOTIFICATION_ALLOWED, allowed).apply()
    }

    /** Install date as "dd-MM-yyyy". */
    fun setInstallDate(date: String) {
        // Stored as given. ApptentiveManager parses it with the same dd-MM-yyyy pattern, so a
        // value in another format fails to parse there.
        prefs.edit().putString(KEY_INSTALL_DATE, date).apply()
    }

    /**
     * Null until setInstallDate runs; in that case ApptentiveManager counts zero days since
     * install.
     */
    fun getInstallDate(): String? = prefs.getString(KEY_INSTALL_DATE, null)

    /**
     * Defaults to true until setFirstTimeInMain(false) is called.
     */
    fun isFirstTimeInMain(): Boolean = prefs.getBoolean(KEY_FIRST_TIME_IN_MAIN, true)

    fun setFirstTimeInMain(firstTime: Boolean) {
        prefs.edit().putBoolean(KEY_FIRST_TIME_IN_MAIN, firstTime).apply()
    }

    /** True until the sessions onboarding overlay has been finished. */
    fun isFirstTimeInSessions(): Boolean = !prefs.getBoolean(KEY_OVERLAY_DONE, false)

    fun setOverlayDone(done: Boolean) {
        prefs.edit().putBoolean(KEY_OVERLAY_DONE, done).apply()
        // Also sets ScreenOverlayManager.overlayFlowIsDone, so that in-memory flag matches the
        // stored one without rereading preferences.
        ScreenOverlayManager.overlayFlowIsDone.value = done
    }

    // Book

    fun getBookCurrentPage(): Int = prefs.getInt(KEY_BOOK_CURRENT_PAGE, 0)

    /**
     * Reads page 0 when never set.
     */
    fun setBookCurrentPage(page: Int) {
        prefs.edit().putInt(KEY_BOOK_CURRENT_PAGE, page).apply()
    }

    // Workbook

    /** The user's answer in [field] of workbook exercise page [page]; "" when none. */
    fun getWorkbookAnswer(page: Int, field: Int): String =
        prefs.getString(KEY_WORKBOOK_ANSWER + page + "_" + field, "") ?: ""

    fun setWorkbookAnswer(page: Int, field: Int, answer: String) {
        prefs.edit().putString(KEY_WORKBOOK_ANSWER + page + "_" + field, answer).apply()
    }

    // Reminder

    /** "off", "daily" or "weekly". */
    fun getReminderState(): String = prefs.getString(KEY_REMINDER_STATE, "off") ?: "off"

    /**
     * ApptentiveManager treats any value other than "off" as a reminder being set, and that
     * suppresses the reminder prompt.
     */
    fun setReminderState(state: String) {
        prefs.edit().putString(KEY_REMINDER_STATE, state).apply()
    }

    /** Index into R.array.days_of_the_week (0 = Sunday). */
    fun getReminderDay(): Int = prefs.getInt(KEY_REMINDER_DAY, 0)

    /**
     * Defaults to 0, Sunday.
     */
    fun setReminderDay(day: Int) {
        prefs.edit().putInt(KEY_REMINDER_DAY, day).apply()
    }

    /**
     * With no stored hour and minute, the reminder time reads as 0:00.
     */
    fun getReminderHour(): Int = prefs.getInt(KEY_REMINDER_HOUR, 0)

    fun setReminderHour(hour: Int) {
        prefs.edit().putInt(KEY_REMINDER_HOUR, hour).apply()
    }

    fun getReminderMinute(): Int = prefs.getInt(KEY_REMINDER_MINUTE, 0)

    fun setReminderMinute(minute: Int) {
        prefs.edit().putInt(KEY_REMINDER_MINUTE, minute).apply()
    }

    // In-app prompts

    var supportPopupShown: Boolean
        get() = prefs.getBoolean(KEY_SUPPORT_POPUP_SHOWN, false)
        set(value) = prefs.edit().putBoolean(KEY_SUPPORT_POPUP_SHOWN, value).apply()

    /**
     * ApptentiveManager sets this to true when it shows the reminder prompt. The support prompt
     * waits until this is true or a reminder is set.
     */
    var reminderPopupShown: Boolean
        get() = prefs.getBoolean(KEY_REMINDER_POPUP_SHOWN, false)
        set(value) = prefs.edit().putBoolean(KEY_REMINDER_POPUP_SHOWN, value).apply()
}
