/*
 * Runs the patient's side of a chat with one doctor. The doctor's details come from the launching
 * intent and the patient's from SharedPrefs, and together they build the chat id. Every Firebase
 * message snapshot replaces the list and the adapter. A sent message goes to Firebase first, and
 * only its completion callback posts a server notification and clears the input. The video call
 * button is disabled on each resume and re-enabled by a later snapshot whose newest message is the
 * doctor's start text. init must run after setContentView because it touches the synthetic views.
 */
package com.app.ehealthai.ui.activities.chat

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.app.ehealthai.R
import com.app.ehealthai.adapters.recyclerViewAdapters.ChatRecyclerViewAdapter
import com.app.ehealthai.models.local.Chat
import com.app.ehealthai.models.responses.SendNotificationResponse
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.network.firebase.FirebaseUtils
import com.app.ehealthai.services.NotificationService
import com.app.ehealthai.ui.activities.VideoCallActivity
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast

import kotlinx.android.synthetic.main.activity_chat.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChatActivity : AppCompatActivity() {
    companion object {
        var oldTimeStamp: String = ""
    }

    var doctorId: String? = null
    var doctorName: String? = null
    var doctorSpeciality: String? = null
    var chatId: String? = null
    var patientId: String? = null
    var patientName: String? = null
    var image_name: String? = null
    var image_name_p: String? = null
    var list = arrayListOf<Chat>()
    var chatRecyclerViewAdapter: ChatRecyclerViewAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        init()
    }

    fun init() {
        doctorId = intent.getStringExtra("doctorId")
        doctorName = intent.getStringExtra("doctorName") ?: ""
        image_name = intent.getStringExtra("image_name") ?: ""
        image_name_p = intent.getStringExtra("image_name_p")
        // A missing speciality becomes a single space, so the non-null assertion in sendMessage
        // does not throw for it.
        doctorSpeciality = if (intent.getStringExtra("doctorSpeciality") != null) {
            intent.getStringExtra("doctorSpeciality")
        } else {
            " "
        }

        chat_title.text = doctorName
        val context = this
        // Throws if no user data was saved, so the patient must be logged in before this screen
        // opens.
        val userData = SharedPrefs.getUserData(context)!!
        patientId = userData.id.toString()
        patientName = "${userData.fname} ${userData.lname}"
        // Replaces any image_name_p passed in the intent with the stored profile image.
        image_name_p = userData.profile_image

        val linearLayoutManager = LinearLayoutManager(context)
        chat_details_recycler_view.layoutManager = linearLayoutManager

        // Posts the arrival message and opens the call at once, without waiting for the send to
        // finish.
        videoCallBtn.setOnClickListener {
            sendMessage("The patitent has arrived in the telemedicine video chat room.", "text")
            // Scrolls only when the list holds at least two items; the target is the last index.
            if (list.size > 1)
                chat_details_recycler_view.smoothScrollToPosition(list.size - 1)

            val i = Intent(this, VideoCallActivity::class.java)
            // The room id is the chat id, so both sides of the same patient and doctor pair open
            // the same room.
            i.putExtra("roomId", chatId)
            i.putExtra("doctorId", doctorId)
            i.putExtra("doctorName", doctorName)
            startActivity(i)
        }

        chat_back_btn.setOnClickListener {
            onBackPressed()
        }
        // With patientId 12 and doctorId 7 this gives "chat_12_7". The assertion on the next
        // listener call relies on this value being set here.
        chatId = "chat_${patientId}_$doctorId"
        // Only the first non-empty load skips the video-call button check
        var firstTime = true

        // The callback can run many times. Each run rebuilds the adapter from the full snapshot
        // rather than appending new items.
        FirebaseUtils.getChatMessages(chatId!!) {
            list.clear()
            list.addAll(it)
            chatRecyclerViewAdapter = ChatRecyclerViewAdapter(this, patientId!!, it)
            chat_details_recycler_view.adapter = chatRecyclerViewAdapter

            if (it.isNotEmpty() && firstTime) {
                chat_details_recycler_view.scrollToPosition(it.size - 1)
                firstTime = false
                // Last seen is updated only when the newest message came from the doctor, not when
                // the patient sent it.
                if (!it[it.lastIndex].senderId.equals(this.patientId))
                    FirebaseUtils.updateLastSeen(this.patientId!!, doctorId!!, this.chatId!!)
            } else if (it.isNotEmpty()) {
                // The check is an exact string match against the doctor's start message, and it
                // only happens on updates after the first load.
                if (it[it.size - 1].message.equals("The doctor has initiated the telemedicine video chat room.")) {
                    videoCallBtn.isEnabled = true
                }
                chat_details_recycler_view.scrollToPosition(it.size - 1)
                if (!it[it.lastIndex].senderId.equals(this.patientId))
                    FirebaseUtils.updateLastSeen(this.patientId!!, doctorId!!, this.chatId!!)
            }
        }
        // The ids are stored under fixed keys before the notification service starts.
        SharedPrefs.save(this, "patientId", patientId!!)
        SharedPrefs.save(this, "doctorId", doctorId!!)
        SharedPrefs.save(this, "chatId", chatId!!)
        startService(Intent(this, NotificationService::class.java))

        sendBtn.setOnClickListener {
            if (newMessageEditText.text.toString().isNotBlank()) {
                if (newMessageEditText.text.toString().isNotEmpty()) {
                    this.sendMessage(newMessageEditText.text.toString(), "text")
                    if (list.size > 1)
                        chat_details_recycler_view.smoothScrollToPosition(list.size - 1)
                }
            }
        }
    }

    /**
     * Every field is asserted non-null, so this must only be called after init has set them. The
     * timestamp is the current epoch milliseconds as a string.
     */
    fun sendMessage(message: String, type: String) {
        FirebaseUtils.sendMessage(
            patientId!!,
            doctorId!!,
            message,
            type,
            System.currentTimeMillis().toString(),
            patientName!!,
            doctorName!!,
            doctorSpeciality!!,
            doctorId!!,
            image_name!!,
            image_name_p!!
        ) {
            // The doctor is notified with text such as: Message from Jane Doe, a new line, and the
            // message in quotes.
            sendNotification(doctorId!!, "Message from ${this.patientName}\n \"$message\"")
            newMessageEditText.setText("")
        }
    }

    /**
     * Both server responses and failures are ignored. The catch only covers errors raised while
     * building or enqueuing the call, such as a missing session id or user data, and it shows a
     * toast.
     */
    fun sendNotification(doctorId: String, message: String) {
        val userData = SharedPrefs.getUserData(this)
        val sessionId = SharedPrefs.getString(this, "sessionid")
        val email = userData!!.email.toString()
        try {
            val api =
                ApiUtils.getAPIService(
                    this
                )
            val call = api.sendNotification(
                doctorId,
                message,
                sessionId!!,
                email,
                "PATIENT"
            )
            call.enqueue(object :
                Callback<SendNotificationResponse> {
                override fun onResponse(
                    call: Call<SendNotificationResponse>,
                    response: Response<SendNotificationResponse>
                ) {
                }

                override fun onFailure(
                    call: Call<SendNotificationResponse>,
                    t: Throwable
                ) {
                }

            })
        } catch (e: Exception) {
            toast("Error: Try again")
        }
    }

    /**
     * Builds a Firebase notification payload addressed to doctorId, with the body written as
     * "username: message" and the title "New Message", and ignores the result.
     */
    fun sendNotification(username: String, doctorId: String, message: String) {
        val notification = com.app.ehealthai.models.local.Notification.Data(
            username,
            doctorId,
            R.drawable.ehealth_ai_logo,
            username + ": " + message,
            "New Message",
            doctorId
        )

        val sender = com.app.ehealthai.models.local.Notification.Sender(notification, doctorId)
        ApiUtils.getFirebaseAPIService(this).sendNotification(sender)
            .enqueue(object : Callback<com.app.ehealthai.models.local.Notification.NotificationSentResponse> {
                override fun onResponse(
                    call: Call<com.app.ehealthai.models.local.Notification.NotificationSentResponse>,
                    response: Response<com.app.ehealthai.models.local.Notification.NotificationSentResponse>
                ) {

                }

                override fun onFailure(
                    call: Call<com.app.ehealthai.models.local.Notification.NotificationSentResponse>,
                    t: Throwable
                ) {

                }
            })
    }

    override fun onResume() {
        // Runs on every resume, so a returning patient must wait for a new snapshot ending in the
        // doctor's start message before the button works again.
        videoCallBtn.isEnabled = false
        super.onResume()
    }

}
