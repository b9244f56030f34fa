package com.dalrilin.lo9

import android.os.Build
import android.util.Log

import timber.log.Timber

class DebugLogTree : Timber.DebugTree() {
    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        t: Throwable?
    ) {
        // On these manufacturers low-priority logs are raised to ERROR so they show up in logcat
        var logPriority = priority
        // Matches "HUAWEI" and "samsung" exactly and case-sensitively.
        if (Build.MANUFACTURER == "HUAWEI" || Build.MANUFACTURER.equals("samsung")){
            when (priority) {
                Log.VERBOSE, Log.DEBUG, Log.INFO -> logPriority = Log.ERROR
            }
        }
        super.log(logPriority, tag, message, t)
    }


    override fun createStackElementTag(element: StackTraceElement): String {
        // Appends the source line, giving tags like "MainActivity@42".
        return super.createStackElementTag(element)+"@"+element.lineNumber
    }
}
