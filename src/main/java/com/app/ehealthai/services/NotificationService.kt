/*
 * Watches one chat and posts a system notification for each incoming message the patient did not
 * send. onStart loads the patient, doctor and chat ids from SharedPrefs and registers a listener
 * through FirebaseUtils; onBind registers the same listener with whatever ids are set at that
 * moment. Each listener call decodes a Chat, and fireNotification stores its timestamp in
 * ChatActivity.oldTimeStamp, so a message whose timestamp equals the last one shown is not
 * announced again.
 */
package com.app.ehealthai.services

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.media.RingtoneManager
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.app.ehealthai.R
import com.app.ehealthai.models.local.Chat
import com.app.ehealthai.network.firebase.FirebaseUtils
import com.app.ehealthai.ui.activities.chat.ChatActivity
import com.app.ehealthai.utils.SharedPrefs

class NotificationService : Service() {

    /**
     * These stay empty until onStart fills the ids; doctorName is never assigned in this class.
     */
    var patientId: String = ""
    var doctorId: String = ""
    var chatId: String = ""
    var doctorName: String = ""

    override fun onBind(p0: Intent?): IBinder? {
        /*Listen for some changes in database */
        FirebaseUtils.listenToChat(patientId, doctorId, chatId) {
            val msg = it.getValue(Chat::class.java)!!
            if (msg.senderId != patientId && ChatActivity.oldTimeStamp != msg.timeStamp) {
                fireNotification(msg.message, msg.senderId, msg.timeStamp)
            }
        }
        return null
    }

    fun fireNotification(message: String, sender: String, timeStamp: String) {
        // Recorded before building so the listeners' timestamp check skips a repeat of this same
        // message.
        ChatActivity.oldTimeStamp = timeStamp

        val i = Intent(this, ChatActivity::class.java)
        i.putExtra("doctorId", sender)
        i.putExtra("doctorName", doctorName)
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val intent = PendingIntent.getActivity(this, 1, i, PendingIntent.FLAG_ONE_SHOT or PENDING_FLAGS)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationBuilder = NotificationCompat.Builder(this, messagesChannel())
            .setSmallIcon(R.drawable.ehealth_ai_logo)
            .setContentTitle("New Message")
            .setContentText("$sender: $message")
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(intent)

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // The id is fixed at 1, so each new message replaces the previous notification instead of
        // stacking.
        notificationManager.notify(1, notificationBuilder.build())
    }

    override fun onStart(intent: Intent?, startId: Int) {
        super.onStart(intent, startId)
        // The !! throws if SharedPrefs returns null for any of these keys.
        patientId = SharedPrefs.getString(applicationContext, "patientId")!!
        doctorId = SharedPrefs.getString(applicationContext, "doctorId")!!
        chatId = SharedPrefs.getString(applicationContext, "chatId")!!
        /*Listen for some changes in database */
        FirebaseUtils.listenToChat(patientId, doctorId, chatId) {
            val msg = it.getValue(Chat::class.java)!!
            if (msg.senderId != patientId && ChatActivity.oldTimeStamp != msg.timeStamp) {
                fireNotification(msg.message, msg.senderId, msg.timeStamp)
            }
        }
    }
}
