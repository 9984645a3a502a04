/*
 * On click, sets HomeActivity.doctortype to "1", shows the progress bar and requests all records
 * for the stored patient using the session id and email. RecordsCallback handles the response and
 * receives this listener, a Gson instance and today's date string.
 */
package com.app.ehealthai.ui.activities

import android.view.View
import android.widget.ProgressBar

import com.app.ehealthai.R
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Date

class RecordsClickListener(val activity: HomeActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        HomeActivity.doctortype = "1"
        activity.findViewById<ProgressBar>(R.id.refreshe_progress_bar).visibility = View.VISIBLE
        // The !! throws if no user is stored.
        val user = SharedPrefs.getUserData(activity)!!
        val sessionValue = SharedPrefs.getString(activity, "sessionid")
        val emailid = user.email.toString()

        val gson = Gson()

        // Formatted as day/month/year with an unpadded month; an empty string is used if
        // formatting throws.
        val today_date = try {
            SimpleDateFormat("dd/M/yyyy").format(Date()).toString()
        } catch (e: Exception) {
            ""
        }

        val apiService = ApiUtils.getAPIService(activity)
        val call = apiService.get_all_records(sessionValue!!, emailid, "PATIENT", HomeActivity.doctortype)

        call.enqueue(RecordsCallback(this, gson, today_date))
    }
}
