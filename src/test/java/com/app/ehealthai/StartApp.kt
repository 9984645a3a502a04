package com.app.ehealthai

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer
import java.time.Duration

/**
 * The README's start command: launches the app as its host would, against the stand-in server of
 * stubs/server. It builds the launcher activity, lets its timers run, follows each activity that it
 * starts and prints each activity's name and the texts on its screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        StandInServer.ensureStarted()
        val context = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        val launcher = context.packageManager.queryIntentActivities(launch, 0).first().activityInfo.name
        var intent: Intent? = launch.setClassName(context.packageName, launcher)
        val seen = HashSet<String>()
        while (intent != null) {
            val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
            intent = null
            for (step in 0 until 30) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
                Thread.sleep(50)
                val started = shadowOf(activity).nextStartedActivityForResult ?: continue
                if (started.intent.component?.packageName == context.packageName) {
                    intent = started.intent
                    break
                }
                // Not one of the app's screens (e.g. a system settings page): the host answers "cancelled".
                shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
            }
            println("== " + activity.javaClass.simpleName)
            printTexts(activity.window.decorView)
            if (intent != null && !seen.add(intent.component!!.className + intent.extras)) break
        }
        StandInServer.stop()
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            val text = if (view is EditText && view.text.isEmpty()) view.hint else view.text
            if (!text.isNullOrBlank()) println("   " + text)
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
