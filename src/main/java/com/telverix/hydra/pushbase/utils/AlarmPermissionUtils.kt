package com.telverix.hydra.pushbase.utils

import android.app.AlarmManager
import android.content.Context
import android.os.Build
import com.telverix.hydra.android.sdk.utils.Logger

/**
 * Exact alarms need the user's grant from Android 12 (API 31); below that they are always allowed.
 */
object AlarmPermissionUtils {

    fun canScheduleExactAlarms(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        return alarmManager.canScheduleExactAlarms()
    }

    fun logExactAlarmStatus(context: Context) {
        Logger.v("AlarmPermissionUtils: exact alarms allowed: ${canScheduleExactAlarms(context)}")
    }
}
