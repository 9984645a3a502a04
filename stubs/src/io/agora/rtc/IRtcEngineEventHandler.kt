// Stand-in for the Agora RTC SDK's event handler (io.agora.rtc.IRtcEngineEventHandler); the video
// call engine and its servers are not here. RtcEngine reports to it on the main thread.
package io.agora.rtc

abstract class IRtcEngineEventHandler {
    open fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {}
    open fun onUserJoined(uid: Int, elapsed: Int) {}
    open fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {}
    open fun onUserEnableLocalVideo(uid: Int, enabled: Boolean) {}
    open fun onUserOffline(uid: Int, reason: Int) {}
    open fun onConnectionStateChanged(state: Int, reason: Int) {}
}
