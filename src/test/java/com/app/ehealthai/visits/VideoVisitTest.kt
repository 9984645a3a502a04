/*
 * Tests the video features with Robolectric. They cover the permission screen that Join Now opens,
 * VideoSessionActivity built from a session link carrying a room id, the chat-room call in
 * VideoCallActivity, the ringing screen a call push raises, and the session's chat.
 * Visits.doctorJoins puts a doctor into a room so that patient screens can react to remote joins
 * and leaves. openSession is the usual entry point: it waits until the session has created its
 * engine, except when a test expects the session to fail first.
 */
package com.app.ehealthai.visits

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.AppTestSupport.launch
import com.app.ehealthai.AppTestSupport.waitForStart
import com.app.ehealthai.AppTestSupport.waitUntil
import com.app.ehealthai.R
import com.app.ehealthai.ui.activities.AllowVideoPermissions
import com.app.ehealthai.ui.activities.AppointmentDetailsActivity
import com.app.ehealthai.ui.activities.RingingActivity
import com.app.ehealthai.ui.activities.VideoCallActivity
import com.app.ehealthai.ui.activities.VideoSessionActivity
import com.app.ehealthai.ui.activities.chat.VideoSessionChat
import io.agora.rtc.RtcEngine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer

/** Joining a video visit, the session with the doctor, notes, the chat room's call, an incoming call and the session's chat. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = Visits.PHONE)
class VideoVisitTest {

    /**
     * The sign-in intent used to open the appointment list.
     */
    private lateinit var home: Intent

    @Before
    fun setUp() {
        AppTestSupport.startApp()
        Visits.clearChats()
        home = AppTestSupport.signIn()
    }

    /** Every engine of the test leaves its channel. */
    @After
    fun tearDown() = RtcEngine.destroy()

    @Test
    fun joinNowAsksForMicAndCameraThenOpensTheSession() {
        val visit = Visits.bookToday("online")
        val ask = Visits.clickRow(Visits.openMyAppointments(home), 0, R.id.joinnow, AllowVideoPermissions::class.java)
        // Join Now passes the visit's videocall link, ending in its room id, as the url extra.
        assertTrue(ask.getStringExtra("url")!!.endsWith("videocall?roomid=${visit.roomid}"))
        val screen = launch(AllowVideoPermissions::class.java, ask).get()
        val request = shadowOf(screen).lastRequestedPermission
        // The request asks for the microphone before the camera.
        assertEquals(listOf(RECORD_AUDIO, CAMERA), request.requestedPermissions.toList())

        // An interrupted request answers with empty arrays.
        screen.onRequestPermissionsResult(request.requestCode, emptyArray(), IntArray(0))
        // Neither the interrupted answer nor a double denial may start the session.
        // generateSequence drains every activity started so far until none is left.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED))
        assertTrue(generateSequence { shadowOf(screen).nextStartedActivity }.none { it.component?.className == VideoSessionActivity::class.java.name })

        // Both permissions are granted on the shadow application before the granted result is
        // delivered, so the result matches what the package manager reports.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, CAMERA)
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        // The session receives the same url that the permission screen was given.
        assertEquals(ask.getStringExtra("url"), waitForStart(screen, VideoSessionActivity::class.java).getStringExtra("url"))
    }

    @Test
    fun theSessionShowsTheDoctorWhoJoinsAndEndsWhenTheDoctorLeaves() {
        val visit = Visits.bookToday("online")
        val session = openSession(visit.roomid)
        // The session takes doctor id 101 and the appointment id, as a string, from the room data.
        assertEquals("101" to visit.id.toString(), session.doctorId to session.appointmentid)

        val doctor = Visits.doctorJoins(session, visit.roomid)
        // Once the doctor joins, the remote video becomes the only child of friend_frame_layout,
        // and the status text reads "Connected".
        waitUntil { session.findViewById<ViewGroup>(R.id.friend_frame_layout).childCount == 1 }
        waitUntil { session.findViewById<TextView>(R.id.statusc_text).text.toString() == "Connected" }

        // The doctor leaving the channel ends the session.
        doctor.leaveChannel()
        waitUntil { session.isFinishing }
    }

    @Test
    fun aRoomTheServerDoesNotKnowFailsTheSession() {
        // joined = false skips the engine wait, because no engine is created for an unknown room.
        // The session shows "Session Failed" and finishes.
        val session = openSession("room-unknown", joined = false)
        waitUntil { session.isFinishing }
        assertEquals("Session Failed", ShadowToast.getTextOfLatestToast())
        assertNull(session.mRtcEngine)
    }

    @Test
    fun viewNotesShowsTheDoctorsNotesOrSaysThereAreNone() {
        val visit = Visits.bookToday("online")
        // A visit booked today has no doctor's notes, so view_notes_btn only shows a toast.
        openSession(visit.roomid).findViewById<View>(R.id.view_notes_btn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Notes not available" }

        // room-1-seed leads to stored appointment 1, whose notes fill the dialog's
        // doctor_notes_text.
        openSession("room-1-seed").findViewById<View>(R.id.view_notes_btn).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(
            StandInServer.store.appointments.first { it.id == 1 }.doctor_notes,
            ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.doctor_notes_text).text.toString()
        )
    }

    @Test
    fun theDetailsVideoCallButtonOpensTheChatRoomsCall() {
        Visits.bookToday("online")
        val list = Visits.openMyAppointments(home)
        val details = launch(AppointmentDetailsActivity::class.java, Visits.clickRow(list, 0, R.id.appointment_card, AppointmentDetailsActivity::class.java)).get()
        // The details screen's video_call_btn opens the same chat-room call id that the chat
        // screen uses.
        details.findViewById<View>(R.id.video_call_btn).performClick()
        val call = waitForStart(details, VideoCallActivity::class.java)
        assertEquals("chat_1_101", call.getStringExtra("roomId"))

        val room = launch(VideoCallActivity::class.java, call).get()
        // The doctor joining that room shows up as one remote view.
        Visits.doctorJoins(room, "chat_1_101")
        waitUntil { room.findViewById<ViewGroup>(R.id.friend_frame_layout).childCount == 1 }
    }

    @Test
    fun theSessionsChatSendsToTheDoctor() {
        val visit = Visits.bookToday("online")
        val session = openSession(visit.roomid)
        // chat_btn opens VideoSessionChat, titled with the doctor's name.
        session.findViewById<View>(R.id.chat_btn).performClick()
        val chat = launch(VideoSessionChat::class.java, waitForStart(session, VideoSessionChat::class.java)).get()
        assertEquals("Ayesha Malik", chat.findViewById<TextView>(R.id.chat_title).text.toString())

        chat.findViewById<EditText>(R.id.newMessageEditText).setText("Can you hear me?")
        chat.findViewById<View>(R.id.sendBtn).performClick()
        waitUntil { chat.findViewById<RecyclerView>(R.id.chat_details_recycler_view).findViewHolderForAdapterPosition(0) != null }
        // Sending clears the field, adds the message row and records one notification for doctor
        // 101, holding the sender and the quoted text.
        assertEquals("", chat.findViewById<EditText>(R.id.newMessageEditText).text.toString())
        waitUntil { StandInServer.store.notifications.isNotEmpty() }
        val notice = StandInServer.store.notifications.single()
        assertEquals("101" to "Message from Sara Khan\n \"Can you hear me?\"", notice.to to notice.body)
    }

    @Test
    fun aDoctorsCallRingsAnswerOpensTheCallRoomAndHangingUpClosesTheRinging() {
        // Pushes a call from doctor 101. The app starts RingingActivity, which is then launched
        // from that started intent.
        fun ring(): RingingActivity {
            AppTestSupport.push("type" to "call", "doctorId" to "101", "name" to "Ayesha Malik")
            return launch(RingingActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).get()
        }
        val ringing = ring()
        assertEquals("Dr. Ayesha Malik", ringing.findViewById<TextView>(R.id.caller).text.toString())
        val answer = ringing.findViewById<View>(R.id.buttonStartCall)
        // Answer waits for the microphone and camera.
        assertFalse(answer.isClickable)
        val ask = shadowOf(ringing).lastRequestedPermission
        // The empty answer of an interrupted request keeps Answer unclickable.
        ringing.onRequestPermissionsResult(ask.requestCode, emptyArray(), IntArray(0))
        assertFalse(answer.isClickable)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, CAMERA)
        ringing.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        assertTrue(answer.isClickable)
        answer.performClick()
        // Answering opens the call room with the same id the chat screen uses.
        assertEquals("chat_1_101", waitForStart(ringing, VideoCallActivity::class.java).getStringExtra("roomId"))

        val again = ring()
        // A callEnd push closes a ringing screen that has not been answered.
        AppTestSupport.push("type" to "callEnd")
        waitUntil { again.isFinishing }
    }

    /** Opens the session screen for the room as Join Now's link gives it, and waits for the server's room data. */
    private fun openSession(room: String, joined: Boolean = true): VideoSessionActivity {
        // The link has the shape Join Now passes, and only the room id changes between tests.
        val url = "https://clinic.example/emr/restapi_admin/index.php/videocall?roomid=$room"
        val session = launch(VideoSessionActivity::class.java, Intent().putExtra("url", url)).get()
        // A known room makes the session create mRtcEngine, so this wait also means the server's
        // room data has arrived.
        if (joined) waitUntil { session.mRtcEngine != null }
        return session
    }
}
