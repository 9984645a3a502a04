/*
 * Tests notifications: a pushed message posted to the shade and opened back on Home with its badge
 * and popup, a chat message's notification posted beside an earlier push, the list screen built
 * from the patient's appointments and tickets, and its empty view. AppTestSupport.push delivers a
 * message, and Robolectric's shadows read the notifications that NotificationManager holds and the
 * intent saved in each notification's PendingIntent.
 */
package com.app.ehealthai.home

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.AppTestSupport.launch
import com.app.ehealthai.AppTestSupport.waitUntil
import com.app.ehealthai.R
import com.app.ehealthai.services.NotificationService
import com.app.ehealthai.ui.activities.AppNotificationsActivity
import com.app.ehealthai.ui.activities.DisplayNotificationDialog
import com.app.ehealthai.ui.activities.HomeActivity
import com.app.ehealthai.ui.activities.chat.ChatActivity
import com.app.ehealthai.visits.Visits
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer

/** Home's badge, a pushed notification, its popup on Home, beside a chat's notification, and the notification list. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    @Before
    fun setUp() = AppTestSupport.startApp()

    /** Frees the server's port for tests that bind it themselves. */
    @After
    fun tearDown() = StandInServer.stop()

    @Test
    fun aPushedNotificationCountsOnHomesBadgeAndItsTapPopsItUp() {
        AppTestSupport.signIn()
        // An empty image value means the popup below shows no image.
        AppTestSupport.push("title" to "Appointment booked", "body" to "See you at 10:00.", "image" to "")
        val app = RuntimeEnvironment.getApplication()
        val notifications = app.getSystemService(NotificationManager::class.java)
        // single checks that exactly one notification was posted.
        val notification = shadowOf(notifications).allNotifications.single()
        // The notification's channel has been created.
        assertNotNull(notifications.getNotificationChannel(notification.channelId))
        // The tap's PendingIntent is created as immutable.
        assertTrue(shadowOf(notification.contentIntent).isImmutable)

        // Launches Home with the intent that tapping the notification would send.
        val home = launch(HomeActivity::class.java, shadowOf(notification.contentIntent).savedIntent)
        val badge = home.get().findViewById<TextView>(R.id.count)
        // The badge shows the one unseen notification.
        assertEquals(View.VISIBLE to "1", badge.visibility to badge.text.toString())
        val popup = shadowOf(home.get()).nextStartedActivity
        // Home starts the popup itself, with no further tap.
        assertEquals(DisplayNotificationDialog::class.java.name, popup.component!!.className)

        val dialog = launch(DisplayNotificationDialog::class.java, popup).get()
        assertEquals("Appointment booked", dialog.findViewById<TextView>(R.id.notif_dialog_title).text.toString())
        assertEquals("See you at 10:00.", dialog.findViewById<TextView>(R.id.notif_dialog_body).text.toString())
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.notif_dialog_image).visibility)
        dialog.findViewById<View>(R.id.notif_dialog_ok).performClick()
        // OK closes the popup.
        assertTrue(dialog.isFinishing)

        // Opening the notification list counts them as seen.
        launch(AppNotificationsActivity::class.java)
        // Pausing and resuming makes Home read the count again after the list was opened, and the
        // badge hides.
        home.pause().resume()
        assertEquals(View.GONE, badge.visibility)
    }

    @Test
    fun aNewChatMessageLeavesAnEarlierPushInTheShade() {
        AppTestSupport.signIn()
        AppTestSupport.push("title" to "Pharmacy hours changed", "body" to "Open until 22:00.", "image" to "")
        // Dr. Hina Qureshi's room, which no other test writes to: the service's listener outlives the test.
        val chat = launch(ChatActivity::class.java, Intent().putExtra("doctorId", "103").putExtra("doctorName", "Hina Qureshi")).get()
        // The chat asked for NotificationService to start; building it from that intent and
        // calling startCommand runs it the way the system would.
        Robolectric.buildService(NotificationService::class.java, shadowOf(chat).nextStartedService).create().startCommand(0, 1)
        // A message from doctor 103 in that room should raise a chat notification.
        Visits.doctorSays("Take the tablets after meals", "103")
        val manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        // Reads the title of every notification posted so far.
        fun titles() = manager.allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() }
        waitUntil { "New Message" in titles() }
        // Both titles remain, so the chat's notification did not replace the earlier push.
        assertEquals(setOf("Pharmacy hours changed", "New Message"), titles().toSet())
    }

    @Test
    fun theListShowsThePatientsNotificationsNewestFirstAndATapOpensOne() {
        AppTestSupport.signIn()
        val screen = launch(AppNotificationsActivity::class.java).get()
        val list = screen.findViewById<ListView>(R.id.notifications_list)
        // The list fills after its request answers.
        waitUntil { list.adapter.count > 0 }
        // Sara's visit of 2024-11-05, her closed ticket of 2024-08-21, her visit of 2024-08-20 booked and cancelled
        assertEquals(4, list.adapter.count)
        // Rows are built straight from the adapter, so no layout pass is needed.
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        fun row(i: Int, id: Int) = rows[i].findViewById<TextView>(id).text.toString()
        assertEquals("Appointment booked", row(0, R.id.notification_row_title))
        // The first row is the newest entry, with its date and time.
        assertEquals("2024-11-05 10:00", row(0, R.id.notification_row_date))
        assertEquals("Appointment cancelled", row(2, R.id.notification_row_title))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.notifications_empty).visibility)

        // Clicks the third row, at position 2 with id 2.
        list.performItemClick(rows[2], 2, 2)
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(DisplayNotificationDialog::class.java.name, opened.component!!.className)
        assertEquals("Appointment cancelled", opened.getStringExtra("notiftitle"))
        // The popup is passed the body exactly as the row shows it.
        assertEquals(row(2, R.id.notification_row_body), opened.getStringExtra("notifbody"))
    }

    @Test
    fun withoutNotificationsTheEmptyViewShows() {
        AppTestSupport.signIn()
        // With patient 1's appointments and tickets removed, there is nothing left to build
        // notifications from.
        StandInServer.store.appointments.removeIf { it.patient_id == 1 }
        StandInServer.store.tickets.removeIf { it.patient_id == 1 }
        val screen = launch(AppNotificationsActivity::class.java).get()
        // The progress bar hides when the empty answer arrives.
        waitUntil { screen.findViewById<View>(R.id.notifications_progress).visibility == View.GONE }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.notifications_empty).visibility)
        assertEquals(0, screen.findViewById<ListView>(R.id.notifications_list).adapter.count)
    }
}
