package com.app.ehealthai.ui.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.app.ehealthai.R
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.ui.activities.chat.VideoSessionChat
import com.app.ehealthai.utils.SharedPrefs
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import kotlinx.android.synthetic.main.activity_video_session.*

/**
 * A booked video visit, opened by AllowVideoPermissions with the "url" …/videocall?roomid=<room>.
 * The room's doctor and appointment come from the server (RoomDataCallback), which then calls
 * init() to join the room's channel. AgoraEventHandler shows the doctor's video and ends the
 * session when the doctor leaves. Mic and camera buttons are on while selected.
 */
open class VideoSessionActivity : AppCompatActivity() {
    var mRtcEngine: RtcEngine? = null
    var roomId = ""
    var doctorId = ""
    var appointmentid = ""
    var doctorName = ""
    var docnotes: String? = null

    /**
     * Registered by RoomDataCallback for "sendNotification", which RingingActivity broadcasts when
     * the patient ends a call: the session ends too.
     */
    val aLBReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            leaveChannel()
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_session)
        muteBtn.setOnClickListener {
            it.isSelected = !it.isSelected
            mRtcEngine?.muteLocalAudioStream(!it.isSelected)
        }
        video_btn.setOnClickListener {
            it.isSelected = !it.isSelected
            mRtcEngine?.muteLocalVideoStream(!it.isSelected)
        }
        end_call_btn.setOnClickListener {
            leaveChannel()
            finish()
        }
        chat_btn.setOnClickListener {
            val intent = Intent(this, VideoSessionChat::class.java)
            intent.putExtra("doctorId", doctorId)
            intent.putExtra("doctorName", doctorName)
            intent.putExtra("image_name", "")
            startActivity(intent)
        }
        view_notes_btn.setOnClickListener(ViewNotesClickListener(this))
        loadRoom()
    }

    /** Asks the server for the room's doctor and appointment; RoomDataCallback goes on from there. */
    open fun loadRoom() {
        roomId = Uri.parse(intent.getStringExtra("url")).getQueryParameter("roomid") ?: ""
        val userData = SharedPrefs.getUserData(this)!!
        ApiUtils.getAPIService(this).get_room_data(
            roomId, SharedPrefs.getString(this, "sessionid")!!, userData.email.toString(), "PATIENT"
        ).enqueue(RoomDataCallback(this))
    }

    /** Starts the engine, shows the own camera and joins the room's channel. */
    fun init() {
        mRtcEngine = RtcEngine.create(baseContext, getString(R.string.agora_app_id), AgoraEventHandler(this))
        mRtcEngine!!.enableVideo()
        val localView = RtcEngine.CreateRendererView(baseContext)
        my_frame_layout.addView(localView)
        mRtcEngine!!.setupLocalVideo(VideoCanvas(localView, VideoCanvas.RENDER_MODE_HIDDEN, 0))
        mRtcEngine!!.joinChannel(null, roomId, null, 0)
    }

    /** Shows the remote user's video in friend_frame_layout. */
    fun setupRemoteVideo(uid: Int) {
        friend_frame_layout.removeAllViews()
        val remoteView = RtcEngine.CreateRendererView(baseContext)
        friend_frame_layout.addView(remoteView)
        mRtcEngine!!.setupRemoteVideo(VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid))
    }

    fun removeVideo(id: Int) {
        findViewById<FrameLayout>(id).removeAllViews()
    }

    fun onRemoteUserLeft() {
        removeVideo(R.id.friend_frame_layout)
    }

    fun leaveChannel() {
        mRtcEngine?.leaveChannel()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(aLBReceiver)
        leaveChannel()
        RtcEngine.destroy()
        super.onDestroy()
    }
}
