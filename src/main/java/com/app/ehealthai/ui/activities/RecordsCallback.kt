/*
 * Handles the result of the records request started from RecordsClickListener, reaching the screen
 * through that listener's activity. It hides the progress bar in both outcomes. On a successful
 * reply it rebuilds HomeActivity's static allMap and alldataList, stores them with the captured
 * date in SharedPrefs and opens the doctor search with free set to no.
 */
package com.app.ehealthai.ui.activities

import android.content.Intent
import android.view.View
import android.widget.ProgressBar

import com.app.ehealthai.R
import com.app.ehealthai.models.responses.getallrecordsResponse
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for RecordsClickListener's records request. The date is captured when the request starts,
 * and that value is saved as lastsyncdate.
 */
internal class RecordsCallback internal constructor(private val parent: RecordsClickListener, private val gson: Gson, private val currentdate: String) : Callback<getallrecordsResponse> {
   /**
    * Failure leaves the shared records and stored values as they were.
    */
   override fun onFailure(call: Call<getallrecordsResponse>, t: Throwable) {
       parent.activity.findViewById<ProgressBar>(R.id.refreshe_progress_bar).visibility = View.GONE
       toast(parent.activity, "Error:Try Again")
    }
   override fun onResponse(call: Call<getallrecordsResponse>, response: Response<getallrecordsResponse>) {

       val progressBar = parent.activity.findViewById<ProgressBar>(R.id.refreshe_progress_bar)
       progressBar.visibility = View.GONE

       // A non-2xx response only shows a toast, while a 2xx response without a body makes body()!!
       // throw.
       if (response.isSuccessful()) {

           // If two records share a title, allMap keeps the type of the later one while
           // alldataList lists both.
           HomeActivity.allMap.clear()
           HomeActivity.alldataList.clear()

           var allrecords = response.body()!!

           for (gardata in allrecords.data) {
               HomeActivity.alldataList.add(gardata.title)
               HomeActivity.allMap.put(gardata.title, gardata.type)

           }
           val test_json = gson.toJson(HomeActivity.allMap)
           val jan_json = gson.toJson(HomeActivity.alldataList)

           SharedPrefs.save(parent.activity, "allmap", "")
           SharedPrefs.save(parent.activity, "alldata", "")
           SharedPrefs.save(parent.activity, "lastsyncdate", "")

           // allmap and alldata end up holding JSON text of the map and the list, built with the
           // injected gson.
           SharedPrefs.save(parent.activity, "allmap", test_json)
           SharedPrefs.save(parent.activity, "alldata", jan_json)
           SharedPrefs.save(parent.activity, "lastsyncdate", currentdate)

           val i2 = Intent(parent.activity, FindDoctorNewSearchActivity::class.java)
           i2.putExtra("speciality", "")
           i2.putExtra("free", "no")
           i2.putExtra("ss", "")
           parent.activity.startActivity(i2)

       } else {
           toast(parent.activity, "Error:Try Again")
       }
    }
}
