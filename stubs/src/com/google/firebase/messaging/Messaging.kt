// Stand-in for Firebase Cloud Messaging's client (com.google.firebase.messaging), whose push service
// can't be had here. Nothing delivers messages on its own: whoever plays the push service (a test)
// creates the app's FirebaseMessagingService subclass and hands it a RemoteMessage with its data.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null
}

class RemoteMessage private constructor(val data: Map<String, String>) {
    class Builder(to: String) {
        private val data = HashMap<String, String>()

        fun addData(key: String, value: String?) = apply { if (value != null) data[key] = value }

        fun build() = RemoteMessage(data)
    }
}
