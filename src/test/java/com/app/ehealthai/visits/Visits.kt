package com.app.ehealthai.visits

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.R
import com.app.ehealthai.models.local.Chat
import com.app.ehealthai.ui.activities.HomeActivity
import com.app.ehealthai.ui.activities.MyAppointmentsActivityNew
import com.google.firebase.database.FirebaseDatabase
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import stubs.server.Appointment
import stubs.server.StandInServer
import java.time.LocalDate

/**
 * What the visit tests share: a visit of Sara's booked for today, her appointment list opened from
 * Home, and the doctor's side of the chat and of the video call.
 */
internal object Visits {
    /**
     * A common phone screen: at Robolectric's default 320x470 dp the list screen's calendar takes
     * the whole height and leaves its list none.
     */
    const val PHONE = "w411dp-h891dp"

    /** An open visit today at 23:59 with Dr. Ayesha Malik (101), which the server keeps open all day. */
    fun bookToday(type: String): Appointment {
        val store = StandInServer.store
        val id = store.newId()
        return Appointment(
            id, 1, 101, 1, "1", LocalDate.now().toString(), "23:59:00", type, "no", "1000",
            "Cough for a week", "open", "room-$id", null, null, null, null, "923001234567"
        ).also { store.appointments.add(it) }
    }

    /** Opens Home (the intent sign-in gave), taps its appointments tile and waits for the server's list. */
    fun openMyAppointments(homeIntent: Intent): MyAppointmentsActivityNew {
        val home = AppTestSupport.launch(HomeActivity::class.java, homeIntent).get()
        home.findViewById<View>(R.id.freeconsultContainer).performClick()
        val list = AppTestSupport.launch(
            MyAppointmentsActivityNew::class.java, AppTestSupport.waitForStart(home, MyAppointmentsActivityNew::class.java)
        ).get()
        AppTestSupport.waitUntil { list.bookingList.isNotEmpty() }
        return list
    }

    /** Empties the chat store, which lives as long as the process. */
    fun clearChats() {
        FirebaseDatabase.getInstance().getReference("chats").setValue(null)
    }

    /** A doctor (Dr. Ayesha Malik, 101, unless told) writes to the chat room with Sara (1), as the doctors' app does. */
    fun doctorSays(message: String, doctorId: String = "101") {
        FirebaseDatabase.getInstance().getReference("chats").child("chat_1_$doctorId").child("messages").push()
            .setValue(Chat(doctorId, "1", message, "text", System.currentTimeMillis().toString()))
    }

    /** The doctor's side of a video call: an engine that joins the channel with its camera on. */
    fun doctorJoins(context: Context, channel: String): RtcEngine =
        RtcEngine.create(context, "doctor", object : IRtcEngineEventHandler() {}).apply {
            enableVideo()
            joinChannel(null, channel, null, 0)
        }

    /** The appointment rows the list screen shows now. */
    fun rows(list: Activity): RecyclerView? = list.findViewById(R.id.appointment_type_recycler_view)

    /** Clicks the view of the row and returns the screen it starts. */
    fun clickRow(list: Activity, position: Int, id: Int, type: Class<out Activity>): Intent {
        AppTestSupport.waitUntil { (rows(list)?.adapter?.itemCount ?: 0) > position }
        rows(list)!!.scrollToPosition(position)
        AppTestSupport.waitUntil { rows(list)?.findViewHolderForAdapterPosition(position) != null }
        rows(list)!!.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()
        return AppTestSupport.waitForStart(list, type)
    }
}
