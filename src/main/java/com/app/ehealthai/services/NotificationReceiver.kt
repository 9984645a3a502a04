/*
 * Turns a received broadcast into a launch of the chat screen, copying its doctorId extra onto a
 * new ChatActivity intent.
 */
package com.app.ehealthai.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.app.ehealthai.ui.activities.chat.ChatActivity

class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val notificationIntent = Intent(context, ChatActivity::class.java)
        notificationIntent.putExtra("doctorId", intent!!.getStringExtra("doctorId"))
        // NEW_TASK is required because the receiver's context is not an activity.
        notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context!!.startActivity(notificationIntent)
    }

}
