/*
 * Re-shows the remote video for uid after that user enables video.
 */
package com.app.ehealthai.ui.activities

class LocalVideoEnabledRunnable(val handler: AgoraEventHandler,val uid:Int):Runnable{
    override fun run() {
        handler.activity.setupRemoteVideo(uid)
    }
}
