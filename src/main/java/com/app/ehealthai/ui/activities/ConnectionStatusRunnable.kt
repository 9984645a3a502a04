/*
 * Keeps the session's status text in step with the RTC engine. Each run reads the engine's
 * connection state from the activity held by the room callback, shows the matching label, and
 * reposts itself to the same main-thread Handler. It is started by RoomDataCallback after the room
 * data is stored on the activity.
 */
package com.app.ehealthai.ui.activities

import android.os.Handler
import android.view.View
import android.widget.TextView
import com.app.ehealthai.R

// Polls the engine's connection state once a second and shows it in the status text
class ConnectionStatusRunnable(val callback:RoomDataCallback,val mainHandler:Handler):Runnable{
    override fun run() {
        try {

            // The state is matched by its string form: a state of 3 shows Connected and 4 shows
            // Reconnecting...; any value outside 1 to 5 leaves the label as last set.
            if (callback.activity.mRtcEngine!!.connectionState.toString() == "1"){
                callback.activity.findViewById<TextView>(R.id.statusc_text).visibility = View.VISIBLE
                callback.activity.findViewById<TextView>(R.id.statusc_text).text = "Disconnected"
            }
            if (callback.activity.mRtcEngine!!.connectionState.toString() == "2"){
                callback.activity.findViewById<TextView>(R.id.statusc_text).visibility = View.VISIBLE
                callback.activity.findViewById<TextView>(R.id.statusc_text).text = "Connecting..."
            }

            if (callback.activity.mRtcEngine!!.connectionState.toString() == "3"){
                callback.activity.findViewById<TextView>(R.id.statusc_text).visibility = View.VISIBLE
                callback.activity.findViewById<TextView>(R.id.statusc_text).text = "Connected"
            }

            if (callback.activity.mRtcEngine!!.connectionState.toString() == "4"){
                callback.activity.findViewById<TextView>(R.id.statusc_text).visibility = View.VISIBLE
                callback.activity.findViewById<TextView>(R.id.statusc_text).text = "Reconnecting..."
            }

            if (callback.activity.mRtcEngine!!.connectionState.toString() == "5"){
                callback.activity.findViewById<TextView>(R.id.statusc_text).visibility = View.VISIBLE
                callback.activity.findViewById<TextView>(R.id.statusc_text).text = "Call Failed"
            }


        }catch (e:Exception){

        }
        // Posted outside the try, so a run that throws, for instance when mRtcEngine is null,
        // skips that update yet still schedules the next one a second later.
        mainHandler.postDelayed(this, 1000)

    }
}
