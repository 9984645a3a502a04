/*
 * Turns the room-data reply into a running video session: it stores doctor and appointment details
 * on the activity, selects the video and mute buttons, calls init(), listens for local
 * sendNotification broadcasts and starts the connection status poll.
 */
package com.app.ehealthai.ui.activities

import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.ImageView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.app.ehealthai.R
import com.app.ehealthai.models.responses.RoomDataResponse
import com.app.ehealthai.utils.toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RoomDataCallback(val activity:VideoSessionActivity) : Callback<RoomDataResponse> {
    /**
     * Network failure fails the session as an unreadable answer does.
     */
    override fun onFailure(call: Call<RoomDataResponse>, t: Throwable) {
        activity.toast("Session Failed")
        activity.finish()
    }

    override fun onResponse(call: Call<RoomDataResponse>, response: Response<RoomDataResponse>) {
        try {
        // A null body or missing list throws here into the outer catch, so the session ends before
        // init() runs or any receiver is registered.
        activity.doctorId = "${response.body()!!.data.list.doc_id}"
        activity.appointmentid = "${response.body()!!.data.list.apptid}"
        activity.doctorName =response.body()!!.data.list.doc_name.toString()

        Log.e("doctorid ", activity.doctorId)
        Log.e("apptid ", activity.appointmentid)

        // Errors from the buttons or init() are only logged, so the receiver and the status poll
        // still start.
        try {
            activity.findViewById<ImageView>(R.id.video_btn).isSelected = true

            activity.findViewById<ImageView>(R.id.muteBtn).isSelected = true
            activity.init()
        }catch (e:Exception){
            Log.e("calling",e.toString())
        }
        LocalBroadcastManager.getInstance(activity).registerReceiver(
            activity.aLBReceiver, IntentFilter(
                "sendNotification"
            )
        )
          // A main-looper Handler, since the poll updates views; the runnable reposts itself on
          // this same Handler.
          var connectionTextHandler = Handler(Looper.getMainLooper())
          connectionTextHandler.post(ConnectionStatusRunnable(this,connectionTextHandler))
          }
        catch (e:Exception){
            activity.toast("Session Failed")
            activity.finish()
        }
    }
}
