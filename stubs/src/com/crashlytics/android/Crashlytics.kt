// Stand-in for Crashlytics crash reporting (com.crashlytics.android.Crashlytics), which is not
// served and would report to a vendor's servers: a crash logger that only logs. It writes each
// uncaught exception to the log, then hands it on to the handler that was there before.
package com.crashlytics.android

import android.content.Context
import android.util.Log

class Crashlytics {
    fun start(context: Context) {
        synchronized(Crashlytics::class.java) {
            if (started) return
            started = true
            val app = context.packageName
            val previous = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { thread, e ->
                Log.e(TAG, "Crash in $app on thread ${thread.name}", e)
                previous?.uncaughtException(thread, e)
            }
            Log.i(TAG, "Crash logging started for $app")
        }
    }

    private companion object {
        const val TAG = "Crashlytics"
        var started = false
    }
}
