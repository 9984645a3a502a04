/*
 * Covers the patient side of chat with Robolectric against StandInServer's store. Chats are
 * cleared before each test, and doctor messages are posted through Visits.doctorSays. Open screens
 * must pick those messages up without any action by the patient. Most tests sign in themselves,
 * after changing the store where needed, and open ChatActivity with the same four extras the chat
 * list passes. The notification test runs NotificationService by hand from the intent the chat
 * screen started. It then reads the posted notifications and their tap intents through the shadow
 * NotificationManager.
 */
package com.app.ehealthai.visits

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.AppTestSupport.launch
import com.app.ehealthai.AppTestSupport.waitForStart
import com.app.ehealthai.AppTestSupport.waitUntil
import com.app.ehealthai.R
import com.app.ehealthai.services.NotificationService
import com.app.ehealthai.ui.activities.HomeActivity
import com.app.ehealthai.ui.activities.VideoCallActivity
import com.app.ehealthai.ui.activities.chat.ChatActivity
import com.app.ehealthai.ui.activities.chat.UserChatsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer

/** The chat list, the chat with the doctor, the new-message notification and a doctor's chat push. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {

    @Before
    fun setUp() {
        AppTestSupport.startApp()
        // Sign-in is left to each test because some tests first change the appointments that
        // sign-in depends on.
        Visits.clearChats()
    }

    @Test
    fun theChatListOffersTheDoctorsOfTheVisitsAndOpensAChat() {
        val home = launch(HomeActivity::class.java, AppTestSupport.signIn()).get()
        // In this test the chat list is reached from the home screen's myMedicineContainer view.
        home.findViewById<View>(R.id.myMedicineContainer).performClick()
        val chats = launch(UserChatsActivity::class.java, waitForStart(home, UserChatsActivity::class.java)).get()
        val rows = chats.findViewById<RecyclerView>(R.id.user_chats_recycler_view)
        // Waiting for position 1 ensures both doctor rows are bound before their names are read.
        // The name view's id comes from the com.app.ehealthai.patient R class.
        waitUntil { rows.findViewHolderForAdapterPosition(1) != null }
        assertEquals(listOf("Ayesha Malik", "Hina Qureshi"), (0..1).map {
            rows.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(com.app.ehealthai.patient.R.id.username).text.toString()
        })

        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.doctor_card).performClick()
        // The chat screen receives the doctor's id, name, speciality and image file as string
        // extras.
        val chat = waitForStart(chats, ChatActivity::class.java)
        assertEquals(
            listOf("101", "Ayesha Malik", "General Physician", "dr_ayesha_malik.png"),
            listOf("doctorId", "doctorName", "doctorSpeciality", "image_name").map { chat.getStringExtra(it) }
        )
    }

    @Test
    fun aPatientWithoutVisitsHasNoDoctorToChatWith() {
        // Removing patient 1's appointments before signing in leaves no doctor to list, so only
        // no_chats_text is shown.
        StandInServer.store.appointments.removeIf { it.patient_id == 1 }
        AppTestSupport.signIn()
        val chats = launch(UserChatsActivity::class.java).get()
        waitUntil { chats.findViewById<View>(R.id.no_chats_text).visibility == View.VISIBLE }
    }

    @Test
    fun messagesGoBothWaysAndTheDoctorsCallEnablesTheVideoButton() {
        val chat = openChat()
        val rows = chat.findViewById<RecyclerView>(R.id.chat_details_recycler_view)
        val field = chat.findViewById<EditText>(R.id.newMessageEditText)
        // A blank message is sent first. The single row and single notification awaited below show
        // that it was dropped.
        field.setText("   ")
        chat.findViewById<View>(R.id.sendBtn).performClick()
        field.setText("Hello doctor")
        chat.findViewById<View>(R.id.sendBtn).performClick()
        waitUntil { field.text.isEmpty() && rows.adapter?.itemCount == 1 }
        waitUntil { StandInServer.store.notifications.isNotEmpty() }
        // Sending also records a notification in the store. Its body holds the sender's name and
        // the quoted message.
        assertEquals("Message from Sara Khan\n \"Hello doctor\"", StandInServer.store.notifications.single().body)

        Visits.doctorSays("How are you feeling today?")
        waitUntil { rows.findViewHolderForAdapterPosition(1) != null }
        assertEquals("How are you feeling today?", rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.chat_message).text.toString())
        // An ordinary doctor message leaves the video button disabled. Only the room-opened
        // message below enables it.
        assertFalse(chat.findViewById<View>(R.id.videoCallBtn).isEnabled)

        Visits.doctorSays("The doctor has initiated the telemedicine video chat room.")
        waitUntil { chat.findViewById<View>(R.id.videoCallBtn).isEnabled }
        chat.findViewById<View>(R.id.videoCallBtn).performClick()
        assertEquals("chat_1_101", waitForStart(chat, VideoCallActivity::class.java).getStringExtra("roomId"))
    }

    @Test
    fun aDoctorsNewMessageRaisesANotificationThatOpensThatDoctorsChat() {
        // This doctor message exists before the chat screen and its service start.
        Visits.doctorSays("Welcome to the clinic")
        val chat = openChat()
        // Opening the chat starts NotificationService. Its intent is replayed into a service built
        // by Robolectric, with start id 1.
        val started = shadowOf(chat).nextStartedService
        assertEquals(NotificationService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(NotificationService::class.java, started).create().startCommand(0, 1)
        val notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        val manager = shadowOf(notifications)
        fun tapOpensChatOf(doctorId: String) {
            // A notification's content intent is a PendingIntent, and its saved intent shows which
            // chat a tap would open.
            val tap = shadowOf(manager.allNotifications.single().contentIntent).savedIntent
            assertEquals(ChatActivity::class.java.name, tap.component!!.className)
            assertEquals(doctorId, tap.getStringExtra("doctorId"))
        }

        chat.findViewById<EditText>(R.id.newMessageEditText).setText("Hello doctor")
        chat.findViewById<View>(R.id.sendBtn).performClick()
        // The list now holds the earlier doctor message and the patient's own message, and neither
        // has raised a notification.
        waitUntil { chat.list.size == 2 }
        // The message that was there before the service began listening raises none.
        assertTrue(manager.allNotifications.isEmpty())
        Visits.doctorSays("Take the tablets after meals")
        waitUntil { manager.allNotifications.isNotEmpty() }
        val notification = manager.allNotifications.single()
        // The notification is titled "New Message", and its text is prefixed with the doctor's id.
        // Its channel must be registered with the manager.
        assertEquals("New Message", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("101: Take the tablets after meals", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertNotNull(notifications.getNotificationChannel(notification.channelId))
        tapOpensChatOf("101")

        // Sara opens a chat with a second doctor; each doctor's message then opens that doctor's chat.
        launch(ChatActivity::class.java, Intent().putExtra("doctorId", "102").putExtra("doctorName", "Usman Tariq"))
        // The service is started again with start id 2 after the second chat opens. Because
        // allNotifications.single() holds after each message, each new message replaces the
        // previous notification rather than adding one.
        service.startCommand(0, 2)
        Visits.doctorSays("Please send your reports", "102")
        waitUntil { manager.allNotifications.single().extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("102") }
        tapOpensChatOf("102")
        Visits.doctorSays("See you on Monday")
        waitUntil { manager.allNotifications.single().extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("101") }
        tapOpensChatOf("101")
    }

    @Test
    fun aChatPushOpensThatDoctorsChat() {
        AppTestSupport.signIn()
        // A push of type "chat" posts a notification whose text is the push body.
        AppTestSupport.push("type" to "chat", "doctorId" to "101", "title" to "Dr. Ayesha Malik", "body" to "Your reports look fine")
        val app = RuntimeEnvironment.getApplication()
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Your reports look fine", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Sending the content intent and idling the main looper lets the application start the
        // chat for the push's doctorId.
        notification.contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, opened.component!!.className)
        assertEquals("101", opened.getStringExtra("doctorId"))
    }

    /** Signs in and opens the chat with Dr. Ayesha Malik as the chat list does. */
    private fun openChat(): ChatActivity {
        AppTestSupport.signIn()
        val intent = Intent().putExtra("doctorId", "101").putExtra("doctorName", "Ayesha Malik")
            .putExtra("doctorSpeciality", "General Physician").putExtra("image_name", "dr_ayesha_malik.png")
        return launch(ChatActivity::class.java, intent).get()
    }
}
