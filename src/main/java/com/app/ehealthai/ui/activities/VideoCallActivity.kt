package com.app.ehealthai.ui.activities

import kotlinx.android.synthetic.main.activity_video_session.*

/**
 * The video room of a patient–doctor chat, opened from the chat, the appointment details or an
 * answered call with the extras roomId ("chat_<patientId>_<doctorId>"), doctorId and doctorName.
 * It is the session screen joined straight to the channel roomId: there is no room data to fetch.
 */
class VideoCallActivity : VideoSessionActivity() {
    override fun loadRoom() {
        roomId = intent.getStringExtra("roomId") ?: ""
        doctorId = intent.getStringExtra("doctorId") ?: ""
        doctorName = intent.getStringExtra("doctorName") ?: ""
        video_btn.isSelected = true
        muteBtn.isSelected = true
        init()
    }
}
