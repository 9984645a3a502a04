/*
 * Ends the call when the remote user goes offline: notifies the activity, leaves the channel, then
 * finishes it.
 */
package com.app.ehealthai.ui.activities

import android.util.Log

class UserOfflineRunnable(val handler: AgoraEventHandler):Runnable{
    override fun run() {
        handler.activity.onRemoteUserLeft()
        handler.activity.leaveChannel()
        Log.e("test","test3")
        handler.activity.finish()


    }

}
