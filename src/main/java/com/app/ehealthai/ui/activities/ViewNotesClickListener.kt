/*
 * On click, requests the current appointment's doctor documents as a PATIENT with the stored
 * session id and user email; ViewNotesCallback shows the reply.
 */
package com.app.ehealthai.ui.activities

import android.view.View
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs

class ViewNotesClickListener(val activity:VideoSessionActivity):View.OnClickListener{
    override fun onClick(v: View?) {
        // A null session id or user data fails the !! checks and throws out of onClick before any
        // request is queued.
        val fetchedSessionId = SharedPrefs.getString(activity,"sessionid")
        val mUser = SharedPrefs.getUserData(activity)!!
        val userEmail = mUser.email.toString()
        val apiService = ApiUtils.getAPIService(activity)

        // appointmentid comes from the room data stored by RoomDataCallback.
        apiService.get_doctor_documents_appt(
            fetchedSessionId!!,
            userEmail,
            "PATIENT",
         activity.appointmentid
        ).enqueue(ViewNotesCallback(this))


    }
}
