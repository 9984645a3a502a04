// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics), which would
// report to Google's servers: it only logs what it is told.
package com.google.firebase.analytics

import android.app.Activity
import android.util.Log

class FirebaseAnalytics internal constructor() {
    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {
        Log.i("FirebaseAnalytics", "Screen: $screenName (${screenClassOverride ?: activity.javaClass.simpleName})")
    }

    internal companion object {
        val instance = FirebaseAnalytics()
    }
}
