/*
 * Relays RTC engine events to the session activity's UI thread through small Runnables: a first
 * decoded frame or re-enabled video shows that uid's remote view, and an offline user ends the
 * call.
 */
package com.app.ehealthai.ui.activities

import android.util.Log
import com.app.ehealthai.R
import io.agora.rtc.IRtcEngineEventHandler

class AgoraEventHandler(val activity:VideoSessionActivity) : IRtcEngineEventHandler() {
    override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
        activity.runOnUiThread(FirstRemoteVideoDecodedRunnable(this,uid))
        Log.e("test","test2")
    }

    override fun onUserOffline(uid: Int, reason: Int) {

        activity.runOnUiThread(UserOfflineRunnable(this))

    }

    override fun onUserEnableLocalVideo(uid: Int, enabled: Boolean) {
        // A false flag removes the friend frame; true re-adds that uid's view.
        if (!enabled)
                   activity.removeVideo(R.id.friend_frame_layout)
        else
            activity.runOnUiThread(LocalVideoEnabledRunnable(this,uid))
        Log.e("test","test4")
    }

}
