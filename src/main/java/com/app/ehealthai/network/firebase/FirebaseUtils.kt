package com.app.ehealthai.network.firebase

import com.app.ehealthai.models.local.Chat
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

/**
 * Patient–doctor chat over the Firebase Realtime Database. A room "chat_<patientId>_<doctorId>"
 * keeps its messages under chats/<room>/messages, who is in it under chats/<room>/info, and when
 * each side last read it under chats/<room>/lastSeen.
 */
object FirebaseUtils {
    private val chats get() = FirebaseDatabase.getInstance().getReference("chats")

    /** Calls back with the room's whole message list, oldest first, now and after every change. */
    fun getChatMessages(chatId: String, callback: (List<Chat>) -> Unit) {
        chats.child(chatId).child("messages").addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                callback(snapshot.children.mapNotNull { it.getValue(Chat::class.java) })
            }
        })
    }

    /** Calls back once for each message added to the room after this starts listening. */
    fun listenToChat(patientId: String, doctorId: String, chatId: String, callback: (DataSnapshot) -> Unit) {
        val messages = chats.child(chatId).child("messages")
        messages.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A child listener first replays the messages that are already there: those are skipped.
                var replayed = snapshot.childrenCount
                messages.addChildEventListener(object : ChildEventListener {
                    override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                        if (replayed-- <= 0) callback(snapshot)
                    }
                })
            }
        })
    }

    /** Adds a message from the patient to the doctor's room, then calls onSent once it is stored. */
    fun sendMessage(
        patientId: String,
        doctorId: String,
        message: String,
        type: String,
        timeStamp: String,
        patientName: String,
        doctorName: String,
        doctorSpeciality: String,
        receiverId: String,
        image_name: String,
        image_name_p: String,
        onSent: () -> Unit
    ) {
        val room = chats.child("chat_${patientId}_$doctorId")
        room.child("info").setValue(
            mapOf(
                "patientId" to patientId, "doctorId" to doctorId,
                "patientName" to patientName, "doctorName" to doctorName,
                "doctorSpeciality" to doctorSpeciality,
                "image_name" to image_name, "image_name_p" to image_name_p
            )
        )
        room.child("messages").push()
            .setValue(Chat(patientId, receiverId, message, type, timeStamp))
            .addOnSuccessListener { onSent() }
    }

    /** Records when the patient last read the room. */
    fun updateLastSeen(patientId: String, doctorId: String, chatId: String) {
        chats.child(chatId).child("lastSeen").child(patientId).setValue(System.currentTimeMillis().toString())
    }
}
