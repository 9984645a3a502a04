/*
 * Shows the remote video for uid once its first frame decodes.
 */
package com.app.ehealthai.ui.activities

class FirstRemoteVideoDecodedRunnable(val handler: AgoraEventHandler,val uid:Int):Runnable{
    override fun run() {
        handler.activity.setupRemoteVideo(uid)
    }
}
