/*
 * Runs a patient's side of a text chat with one doctor, kept live by a Firebase listener on a chat
 * id built from the patient's and doctor's ids, and opens a video call screen from it. init reads
 * the doctor from the launch intent and the patient from SharedPrefs, wires the buttons, registers
 * the listener, and stores the ids before starting NotificationService. sendMessage writes to
 * Firebase and, once FirebaseUtils calls back, sends a push request through the app API and clears
 * the input. onResume disables the video call button, and the listener enables it when a later
 * update ends with the doctor's start message.
 */
package com.app.ehealthai.ui.activities.chat

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.ehealthai.R
import com.app.ehealthai.adapters.recyclerViewAdapters.ChatRecyclerViewAdapter
import com.app.ehealthai.models.local.Chat
import com.app.ehealthai.models.local.Notification.Data
import com.app.ehealthai.models.local.Notification.NotificationSentResponse
import com.app.ehealthai.models.local.Notification.Sender
import com.app.ehealthai.models.responses.SendNotificationResponse
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.network.firebase.FirebaseUtils
import com.app.ehealthai.services.NotificationService
import com.app.ehealthai.ui.activities.VideoCallActivity
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VideoSessionChat : AppCompatActivity() {
    var doctorId: String? = null
    var doctorName: String? = null
    var doctorSpeciality: String? = null
    var chatId: String? = null

    var patientId: String? = null
    var patientName: String? = null

    /**
     * Filled from the intent extra; image_name_p is then replaced by the saved user's profile
     * image in init. sendMessage forces both with !!, so a null throws there.
     */
    var image_name: String? = null
    var image_name_p: String? = null

    /**
     * Holds the latest snapshot from the listener; the click handlers use only its size to pick a
     * scroll position.
     */
    var list: ArrayList<Chat> = ArrayList()
    var chatRecyclerViewAdapter: ChatRecyclerViewAdapter? = null

    companion object {
        var oldTimeStamp: String = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        // Fixed window height for the chat panel
        window.getAttributes().height = 1200;
        init()
    }

    fun init() {
        doctorId = intent.getStringExtra("doctorId")
        doctorName = intent.getStringExtra("doctorName")
        image_name = intent.getStringExtra("image_name")
        image_name_p = intent.getStringExtra("image_name_p")
        // A missing speciality becomes a single space, so the doctorSpeciality!! in sendMessage
        // does not throw.
        if (intent.getStringExtra("doctorSpeciality") != null) {
            doctorSpeciality = intent.getStringExtra("doctorSpeciality")
        } else {
            doctorSpeciality = " "
        }

        val title = findViewById<TextView>(R.id.chat_title)
        title.text = doctorName

        val userData = SharedPrefs.getUserData(this@VideoSessionChat)
        // Throws if no user is saved; the display name is fname and lname joined by one space.
        patientId = userData!!.id.toString()
        patientName = userData.fname + " " + userData.lname
        image_name_p = userData.profile_image

        val layoutManager = LinearLayoutManager(this)
        val recyclerView =
            findViewById<RecyclerView>(R.id.chat_details_recycler_view)
        recyclerView.layoutManager = layoutManager

        // The scroll uses the list size from before the arrival message lands, so it targets the
        // last message already shown. chatId is passed as the video room id.
        findViewById<ImageView>(R.id.videoCallBtn).setOnClickListener {
            sendMessage(
                "The patitent has arrived in the telemedicine video chat room.",
                "text"
            )
            if (list.size > 1)
                findViewById<RecyclerView>(R.id.chat_details_recycler_view).smoothScrollToPosition(
                    list.size - 1
                )

            val intent = Intent(
                this@VideoSessionChat,
                VideoCallActivity::class.java
            )
            intent.putExtra("roomId", chatId)
            intent.putExtra("doctorId", doctorId)
            intent.putExtra("doctorName", doctorName)
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.chat_back_btn).setOnClickListener {
            onBackPressed()
        }

        // For patient 12 and doctor 7 this gives "chat_12_7". It must be set before the listener
        // below and before any video call click.
        chatId = "chat_${patientId}_${doctorId}"

        // The video call button is only enabled by updates arriving after the initial load
        var firstTime = true
        // Each update replaces the list and builds a fresh adapter over the new messages, rather
        // than patching the old one.
        FirebaseUtils.getChatMessages(chatId!!) { messageList ->
            list.clear()
            list.addAll(messageList)

            chatRecyclerViewAdapter =
                ChatRecyclerViewAdapter(this@VideoSessionChat, patientId!!, messageList)
            recyclerView.adapter = chatRecyclerViewAdapter


            // The first non-empty update only scrolls and clears the flag. If the first update is
            // empty, the flag stays true and the next non-empty one is handled here instead.
            if (messageList.isNotEmpty() && firstTime) {
                findViewById<RecyclerView>(R.id.chat_details_recycler_view).scrollToPosition(
                    messageList.size - 1
                )
                firstTime = false
                // Last seen is updated only when the newest message came from someone other than
                // the patient.
                if (!messageList[messageList.size - 1].senderId.equals(patientId)) {
                    FirebaseUtils.updateLastSeen(patientId!!, doctorId!!, chatId!!)
                }
            } else if (messageList.isNotEmpty()) {
                // Needs an exact, case-sensitive match of the whole last message.
                if ((messageList[messageList.size - 1].message).equals("The doctor has initiated the telemedicine video chat room.")) {
                    findViewById<ImageView>(R.id.videoCallBtn).isEnabled = true
                }
                findViewById<RecyclerView>(R.id.chat_details_recycler_view).scrollToPosition(
                    messageList.size - 1
                )
                if (!messageList[messageList.size - 1].senderId.equals(patientId)) {
                    FirebaseUtils.updateLastSeen(patientId!!, doctorId!!, chatId!!)
                }

            }

        }
        // The ids are saved before the service starts, so they are there for it to read from
        // SharedPrefs.
        SharedPrefs.save(this, "patientId", patientId!!)
        SharedPrefs.save(this, "doctorId", doctorId!!)
        SharedPrefs.save(this, "chatId", chatId!!)
        startService(Intent(this, NotificationService::class.java))


        findViewById<ImageView>(R.id.sendBtn).setOnClickListener {
            // isBlank rejects both empty and whitespace-only input.
            if (!findViewById<EditText>(R.id.newMessageEditText).text.toString().isBlank()) {
                if (findViewById<EditText>(R.id.newMessageEditText).text.toString().length > 0) {
                    sendMessage(
                        findViewById<EditText>(R.id.newMessageEditText).text.toString(),
                        "text"
                    )
                    if (list.size > 1)
                        findViewById<RecyclerView>(R.id.chat_details_recycler_view).smoothScrollToPosition(
                            list.size - 1
                        )
                }
            }
        }
    }

    override fun onResume() {
        // Runs on every resume, including a return from VideoCallActivity. The button stays
        // disabled until a listener update ends with the doctor's start message.
        findViewById<ImageView>(R.id.videoCallBtn).isEnabled = false
        super.onResume()

    }

    fun sendMessage(message: String, type: String) {
        // The timestamp is epoch milliseconds as a string. Every nullable field is forced with !!,
        // so a missing image_name extra throws here.
        FirebaseUtils.sendMessage(
            patientId!!,
            doctorId!!,
            message,
            type,
            System.currentTimeMillis().toString(),patientName!!, doctorName!!, doctorSpeciality!!,doctorId!!, image_name!!, image_name_p!!
        ) {
            // For patient "Ann Lee" and message "hi" the text is Message from Ann Lee, a newline,
            // then a space and "hi" in quotes. The input is cleared only inside this callback.
            sendNotification(
                doctorId!!,
                "Message from $patientName" + "\n" + " \"" + message + "\""
            )
            findViewById<EditText>(R.id.newMessageEditText).setText("")
        }
    }

    /**
     * Posts to the app API with the saved session id, the user's email and the role PATIENT. Both
     * callbacks ignore the result.
     */
    fun sendNotification(doctorId: String, message: String) {
        val userData = SharedPrefs.getUserData(this@VideoSessionChat);
        val sessionId = SharedPrefs.getString(this@VideoSessionChat, "sessionid");
        val email = userData!!.email.toString()
        // Catches exceptions thrown synchronously, including a missing session id, but not a
        // missing user, which throws before the try.
        try {
            val mAPIService = ApiUtils.getAPIService(this@VideoSessionChat);
            mAPIService.sendNotification(doctorId, message, sessionId!!, email, "PATIENT")
                .enqueue(object : Callback<SendNotificationResponse> {
                    override fun onResponse(
                        call: Call<SendNotificationResponse>,
                        response: Response<SendNotificationResponse>
                    ) {

                    }

                    override fun onFailure(call: Call<SendNotificationResponse>, t: Throwable) {

                    }

                })
        } catch (exception: Exception) {

            // The toast shows only for synchronous failures; an enqueue failure goes to the empty
            // onFailure callback instead.
            toast(this, "Error: Try again")
        }
    }

    fun sendNotification(username: String, doctorId: String, message: String) {
        // Builds the push payload with username and doctorId, the logo drawable, the body
        // "username: message" and the title "New Message".
        val data = Data(
            username,
            doctorId,
            R.drawable.ehealth_ai_logo,
            "$username: $message",
            "New Message",
            doctorId
        )

        // The Sender wraps the payload and is addressed with doctorId. Both callbacks ignore the
        // outcome.
        val sender = Sender(data, doctorId)
        ApiUtils.getFirebaseAPIService(this@VideoSessionChat).sendNotification(sender)
            .enqueue(object : Callback<NotificationSentResponse> {
                override fun onResponse(
                    call: Call<NotificationSentResponse>,
                    response: Response<NotificationSentResponse>
                ) {

                }

                override fun onFailure(call: Call<NotificationSentResponse>, t: Throwable) {
                }

            })
    }
}
