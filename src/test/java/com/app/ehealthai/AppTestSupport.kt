package com.app.ehealthai

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.app.ehealthai.services.PushMessagingService
import com.app.ehealthai.ui.activities.HomeActivity
import com.app.ehealthai.ui.activities.LoginActivity
import com.google.firebase.messaging.RemoteMessage
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer
import java.time.Clock
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

/**
 * What the tests share: the stand-in server (reset to its seed for each test), the content
 * provider that the device installs at start (Picasso's), signing in through the login screen, and
 * letting the main looper run until the server's answer has reached the screen.
 */
object AppTestSupport {

    const val EMAIL = "sara.khan@example.com"
    const val PASSWORD = "sara12345"

    fun startApp() {
        StandInServer.ensureStarted()
        StandInServer.reset()
        serverTime(LocalTime.MIDNIGHT)
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.app.ehealthai.com.squareup.picasso")
    }

    /** Sets the server's clock to this time today; from midnight (the tests' start) all of today's slots are open. */
    fun serverTime(time: LocalTime) {
        StandInServer.store.clock = Clock.fixed(LocalDate.now().atTime(time).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault())
    }

    /** Signs in on the login screen, as a person does, and returns the Home intent it starts. */
    fun signIn(email: String = EMAIL, password: String = PASSWORD): Intent {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.login_email).setText(email)
        login.findViewById<EditText>(R.id.login_password).setText(password)
        login.findViewById<android.view.View>(R.id.login_btn).performClick()
        return waitForStart(login, HomeActivity::class.java)
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent()): ActivityController<T> =
        Robolectric.buildActivity(type, intent.setClassName("com.app.ehealthai", type.name)).setup()

    /** Taps Home's drawer group with this title, as a person does in the open menu. */
    fun tapDrawerGroup(home: HomeActivity, title: String) {
        val list = home.findViewById<ExpandableListView>(R.id.navList)
        val group = home.mExpandableListTitle!!.indexOfFirst { it.title == title }
        val row = list.expandableListAdapter.getGroupView(group, false, null, list)
        assertEquals(title, row.findViewById<TextView>(R.id.title).text.toString())
        list.performItemClick(row, list.headerViewsCount + group, group.toLong())
    }

    /** Once signed in: taps the drawer group with this title on Home and opens the screen it starts. */
    fun <T : Activity> openFromDrawer(title: String, type: Class<T>): T {
        val home = launch(HomeActivity::class.java).get()
        tapDrawerGroup(home, title)
        return launch(type, waitForStart(home, type)).get()
    }

    /** Plays the push service: hands a message with this data to the app's push-message service. */
    fun push(vararg data: Pair<String, String>) {
        val message = RemoteMessage.Builder("app").apply { data.forEach { addData(it.first, it.second) } }.build()
        Robolectric.buildService(PushMessagingService::class.java).create().get().onMessageReceived(message)
    }

    /** Runs the main looper (and its timers) with short pauses until the condition holds. */
    fun waitUntil(seconds: Long = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** With the session expired on the server, taps this delete button and confirms; waits for the refusal's toast. */
    fun refusedDelete(button: View) {
        StandInServer.store.sessions.clear()
        button.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Something went wrong!" }
    }

    /** The shown texts of each row of the list (laid out tall enough for all rows), one string a row. */
    fun rowTexts(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        fun texts(v: View): List<String> = when {
            v.visibility != View.VISIBLE -> emptyList()
            v is TextView -> listOf(v.text.toString())
            v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        return (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString("\n") }
    }

    /** Waits for the activity to start the given screen and returns that intent. */
    fun waitForStart(from: Activity, type: Class<out Activity>): Intent {
        var started: Intent? = null
        waitUntil {
            val next = shadowOf(from).nextStartedActivity
            if (next?.component?.className == type.name) started = next
            started != null
        }
        return started!!
    }
}
