/*
 * Handles the Free Video Visit action, which the drawer also reaches by calling onClick directly.
 * It requests all records for doctor type "1" using the stored session id and the user's email. It
 * then rebuilds HomeActivity's shared allMap and alldataList from the reply, saves them as JSON in
 * SharedPrefs and opens the doctor search with free set to yes. The progress bar is shown before
 * the request and hidden in both callbacks.
 */
package com.app.ehealthai.ui.activities

import android.content.Intent
import android.view.View
import android.widget.ProgressBar

import com.app.ehealthai.R
import com.app.ehealthai.models.responses.getallrecordsResponse
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Date

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class FreeVideoVisitClickListener internal constructor(private val activity: HomeActivity) : View.OnClickListener {
   override fun onClick(v: View) {

       // The static doctortype is set before the request reads it, so it also stays "1" after this
       // click.
       HomeActivity.doctortype = "1"

       val progressBar = activity.findViewById<ProgressBar>(R.id.refreshe_progress_bar)
       progressBar.visibility = View.VISIBLE

       val userDataPreferences = SharedPrefs.getUserData(activity)

       var sessionid = SharedPrefs.getString(activity, "sessionid")

       var emailid = userDataPreferences!!.email.toString()

       val gson = Gson()
       // The date is captured at click time, and if formatting throws, an empty string is saved as
       // lastsyncdate.
       val currentdate = try {
           val sdf = SimpleDateFormat("dd/M/yyyy")
           sdf.format(Date())
       } catch (e: Exception) {
           ""
       }


       val apiService = ApiUtils.getAPIService(activity)

       val call = apiService.get_all_records(sessionid!!, emailid, "PATIENT", HomeActivity.doctortype)
       call.enqueue(object : Callback<getallrecordsResponse> {
           override fun onResponse(call: Call<getallrecordsResponse>, response: Response<getallrecordsResponse>) {

               val progressBar = activity.findViewById<ProgressBar>(R.id.refreshe_progress_bar)
               progressBar.visibility = View.GONE

               if (response.isSuccessful()) {

                   // Clearing first keeps entries from an earlier load out of the new data. A
                   // repeated title appears twice in alldataList but once in allMap, with the
                   // later type.
                   HomeActivity.allMap.clear()
                   HomeActivity.alldataList.clear()

                   var allrecords = response.body()!!

                   for (gardata in allrecords.data) {
                       HomeActivity.alldataList.add(gardata.title)
                       HomeActivity.allMap.put(gardata.title, gardata.type)

                   }
                   val test_json = gson.toJson(HomeActivity.allMap)
                   val jan_json = gson.toJson(HomeActivity.alldataList)

                   SharedPrefs.save(activity, "allmap", "")
                   SharedPrefs.save(activity, "alldata", "")
                   SharedPrefs.save(activity, "lastsyncdate", "")

                   SharedPrefs.save(activity, "allmap", test_json)
                   SharedPrefs.save(activity, "alldata", jan_json)
                   SharedPrefs.save(activity, "lastsyncdate", currentdate)

                   val i2 = Intent(activity, FindDoctorNewSearchActivity::class.java)
                   i2.putExtra("speciality", "")
                   // Apart from this yes value, the flow matches the drawer's Find a Doctor path.
                   i2.putExtra("free", "yes")
                   i2.putExtra("ss", "")
                   activity.startActivity(i2)

               } else {
                   toast(activity, "Error:Try Again")
               }
           }

           // On failure only the progress bar and a toast change, and the shared data keeps its
           // previous contents.
           override fun onFailure(call: Call<getallrecordsResponse>, t: Throwable) {
               activity.findViewById<ProgressBar>(R.id.refreshe_progress_bar).visibility = View.GONE
               toast(activity, "Error:Try Again")
           }
       })

    }
}
