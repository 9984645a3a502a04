// Stand-in for the Agora RTC engine (io.agora.rtc.RtcEngine), a video call engine with its own
// servers and camera/network devices, none of which are here. Engines in this process that join
// the same channel name meet in it: each is told, through its event handler on the main thread,
// that it joined, which remote users are there and when they leave, when a remote user's video
// starts (onFirstRemoteVideoDecoded) or is turned off and on (onUserEnableLocalVideo, from
// muteLocalVideoStream), and of its own connection state (1 disconnected, 2 connecting,
// 3 connected). A test plays the other side by creating a second engine and joining the channel.
// No media is sent or rendered; views are plain SurfaceViews that show nothing.
package io.agora.rtc

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.SurfaceView
import io.agora.rtc.video.VideoCanvas

class RtcEngine private constructor(private val handler: IRtcEngineEventHandler) {
    private var channel: String? = null
    private var uid = 0
    private var videoEnabled = false
    private var videoMuted = false

    var connectionState = CONNECTION_STATE_DISCONNECTED
        private set

    private val sendsVideo get() = videoEnabled && !videoMuted

    fun enableVideo(): Int {
        if (!videoEnabled) {
            videoEnabled = true
            if (sendsVideo) forEachPeer { it.report { onFirstRemoteVideoDecoded(uid, WIDTH, HEIGHT, 0) } }
        }
        return 0
    }

    /** Nothing is rendered, so the canvas is only accepted. */
    fun setupLocalVideo(canvas: VideoCanvas?) = 0

    /** Nothing is rendered, so the canvas is only accepted. */
    fun setupRemoteVideo(canvas: VideoCanvas?) = 0

    /** uid 0 lets the engine choose one. Joining while in a channel fails with -17 (refused). */
    fun joinChannel(token: String?, channelName: String, optionalInfo: String?, optionalUid: Int): Int {
        if (channel != null) return ERR_JOIN_CHANNEL_REJECTED
        setState(CONNECTION_STATE_CONNECTING, CONNECTION_CHANGED_CONNECTING)
        synchronized(channels) {
            val members = channels.getOrPut(channelName) { ArrayList() }
            uid = if (optionalUid != 0) optionalUid else nextUid++
            channel = channelName
            setState(CONNECTION_STATE_CONNECTED, CONNECTION_CHANGED_JOIN_SUCCESS)
            report { onJoinChannelSuccess(channelName, uid, 0) }
            for (peer in members) {
                report { onUserJoined(peer.uid, 0) }
                if (peer.sendsVideo) report { onFirstRemoteVideoDecoded(peer.uid, WIDTH, HEIGHT, 0) }
                peer.report { onUserJoined(uid, 0) }
                if (sendsVideo) peer.report { onFirstRemoteVideoDecoded(uid, WIDTH, HEIGHT, 0) }
            }
            members.add(this)
        }
        return 0
    }

    fun leaveChannel(): Int {
        val name = channel ?: return 0
        synchronized(channels) {
            channels[name]?.remove(this)
            forEachPeer(name) { it.report { onUserOffline(uid, USER_OFFLINE_QUIT) } }
            channel = null
        }
        setState(CONNECTION_STATE_DISCONNECTED, CONNECTION_CHANGED_LEAVE_CHANNEL)
        return 0
    }

    /** Stops or restarts sending the local video; the other users see it turned off or on. */
    fun muteLocalVideoStream(muted: Boolean): Int {
        if (videoMuted != muted) {
            videoMuted = muted
            if (videoEnabled) forEachPeer { it.report { onUserEnableLocalVideo(uid, !muted) } }
        }
        return 0
    }

    /** No sound is sent, so there is nothing to stop. */
    fun muteLocalAudioStream(muted: Boolean) = 0

    private fun forEachPeer(name: String? = channel, action: (RtcEngine) -> Unit) {
        if (name == null) return
        synchronized(channels) { channels[name]?.filter { it !== this }?.forEach(action) }
    }

    private fun setState(state: Int, reason: Int) {
        connectionState = state
        report { onConnectionStateChanged(state, reason) }
    }

    private fun report(event: IRtcEngineEventHandler.() -> Unit) {
        Handler(Looper.getMainLooper()).post { handler.event() }
    }

    companion object {
        private const val CONNECTION_STATE_DISCONNECTED = 1
        private const val CONNECTION_STATE_CONNECTING = 2
        private const val CONNECTION_STATE_CONNECTED = 3
        private const val CONNECTION_CHANGED_CONNECTING = 0
        private const val CONNECTION_CHANGED_JOIN_SUCCESS = 1
        private const val CONNECTION_CHANGED_LEAVE_CHANNEL = 5
        private const val USER_OFFLINE_QUIT = 0
        private const val ERR_JOIN_CHANNEL_REJECTED = -17
        private const val WIDTH = 640
        private const val HEIGHT = 480

        private val channels = HashMap<String, MutableList<RtcEngine>>()
        private var nextUid = 1000
        private val engines = ArrayList<RtcEngine>()

        /** Each call makes a new engine, so one process can hold both sides of a call. */
        @JvmStatic
        fun create(context: Context, appId: String, handler: IRtcEngineEventHandler): RtcEngine =
            RtcEngine(handler).also { synchronized(engines) { engines.add(it) } }

        /** Releases the engine: every engine made leaves its channel and is dropped. */
        @JvmStatic
        fun destroy() {
            val all = synchronized(engines) { engines.toList().also { engines.clear() } }
            all.forEach { it.leaveChannel() }
        }

        @JvmStatic
        fun CreateRendererView(context: Context) = SurfaceView(context)
    }
}
