package com.app.ehealthai.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.app.ehealthai.R
import com.app.ehealthai.ui.activities.HomeActivity
import com.app.ehealthai.ui.activities.RingingActivity
import com.app.ehealthai.utils.SharedPrefs
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * The app's push messages. Data keys: "type" is "call" (a doctor calls: "doctorId", "name"),
 * "callEnd" (the doctor hung up), "chat" (a doctor wrote: "doctorId", "title", "body"), anything
 * else a general notification ("title", "body", "image") that is counted in notifcount.
 */
class PushMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        when (data["type"]) {
            "call" -> startActivity(Intent(this, RingingActivity::class.java)
                .putExtra("doctorId", data["doctorId"]).putExtra("name", data["name"])
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            "callEnd" -> LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("callEnd"))
            "chat" -> {
                val id = data["doctorId"].hashCode()
                val tap = Intent(this, NotificationReceiver::class.java).putExtra("doctorId", data["doctorId"])
                post(id, data, PendingIntent.getBroadcast(this, id, tap, PENDING_FLAGS))
            }
            else -> {
                val count = SharedPrefs.getInt(this, "notifcount") + 1
                SharedPrefs.save(this, "notifcount", count)
                val tap = Intent(this, HomeActivity::class.java).putExtra("notiftitle", data["title"])
                    .putExtra("notifbody", data["body"]).putExtra("notifimage", data["image"])
                post(count, data, PendingIntent.getActivity(this, count, tap, PENDING_FLAGS))
            }
        }
    }

    private fun post(id: Int, data: Map<String, String>, tap: PendingIntent) {
        val notification = NotificationCompat.Builder(this, messagesChannel())
            .setSmallIcon(R.drawable.ehealth_ai_logo)
            .setContentTitle(data["title"])
            .setContentText(data["body"])
            .setAutoCancel(true)
            .setContentIntent(tap)
        // Tagged, so these ids stay apart from the chat service's untagged id 1.
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify("push", id, notification.build())
    }
}

/** Each tap keeps its own extras; Android 12 and later need the mutability stated. */
internal const val PENDING_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

/** The channel the app's notifications are posted on (Android 8 and later show none without one). */
internal fun Context.messagesChannel(): String {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
            NotificationChannel("messages", getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_HIGH))
    }
    return "messages"
}
