package com.app.features.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import java.util.Calendar

/**
 * The daily or weekly session reminder: the user's choice is kept in AppPreferences and an alarm
 * fires ReminderReceiver at the next reminder time (the receiver arms the one after).
 */
object ReminderManager {

    private const val REQUEST_CODE = 2001

    /**
     * Sets a reminder at [hour]:[minute] every day, or every week on [day] (index into
     * days_of_the_week, 0 = Sunday; ignored for a daily reminder). False when the day is not a
     * weekday index.
     */
    fun setReminder(day: Int, hour: Int, minute: Int, isDaily: Boolean): Boolean {
        if (!isDaily && day !in 0..6) return false
        AppPreferences.setReminderState(if (isDaily) "daily" else "weekly")
        if (!isDaily) AppPreferences.setReminderDay(day)
        AppPreferences.setReminderHour(hour)
        AppPreferences.setReminderMinute(minute)
        scheduleNextReminder(AppPreferences.appContext)
        return true
    }

    fun cancelReminder() {
        AppPreferences.setReminderState("off")
        val context = AppPreferences.appContext
        alarmManager(context).cancel(reminderIntent(context))
    }

    /** Arms the alarm for the next reminder time from the stored choice; nothing when it is off. */
    fun scheduleNextReminder(context: Context) {
        val state = AppPreferences.getReminderState()
        if (state == "off") return
        val next = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, AppPreferences.getReminderHour())
            set(Calendar.MINUTE, AppPreferences.getReminderMinute())
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            if (state == "weekly") set(Calendar.DAY_OF_WEEK, AppPreferences.getReminderDay() + Calendar.SUNDAY)
        }
        val now = System.currentTimeMillis()
        while (next.timeInMillis <= now) {
            next.add(Calendar.DAY_OF_YEAR, if (state == "weekly") 7 else 1)
        }
        val alarmManager = alarmManager(context)
        val pendingIntent = reminderIntent(context)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next.timeInMillis, pendingIntent)
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next.timeInMillis, pendingIntent)
        }
    }

    private fun alarmManager(context: Context) =
        context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    private fun reminderIntent(context: Context): PendingIntent =
        PendingIntent.getBroadcast(
            context,
            REQUEST_CODE,
            Intent(context, ReminderReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
}
