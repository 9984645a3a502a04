/*
 * Lets the user pick an alternative-medicine category, loads its records, and then opens the
 * doctor search. Each category tap stores a type code in the shared HomeActivity.doctortype and
 * calls refreshsuggestions. That method fetches all records for the type using the saved session
 * id and the user's email. A successful reply replaces HomeActivity's shared title list and
 * title-to-type map, saves both as JSON in SharedPrefs with the current date as the last sync
 * date, and then starts FindDoctorNewSearchActivity.
 */
package com.app.ehealthai.ui.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.app.ehealthai.R
import com.app.ehealthai.models.responses.getallrecordsResponse
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import com.crashlytics.android.Crashlytics
import com.google.gson.Gson

import io.fabric.sdk.android.Fabric

import java.text.SimpleDateFormat
import java.util.Date

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AlternateMedicine : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_alternate_medicine)
        findViewById<ImageView>(R.id.alm_back_btn).setOnClickListener(){
            onBackPressed()
        }
        findViewById<LinearLayout>(R.id.hikmatContainer).setOnClickListener(){
           HomeActivity.doctortype="3"//Hakim
            refreshsuggestions(HomeActivity.doctortype)
        }
        findViewById<LinearLayout>(R.id.homeopathyContainer).setOnClickListener(){
            HomeActivity.doctortype="2" //Homeopathy
            refreshsuggestions(HomeActivity.doctortype)
        }
        findViewById<LinearLayout>(R.id.acupanContainer).setOnClickListener(){
            // Codes "4" and "5" carry no label here; like "3" and "2", they are sent as the type
            // filter of the records request.
            HomeActivity.doctortype="4"
            refreshsuggestions(HomeActivity.doctortype)
        }
        findViewById<LinearLayout>(R.id.hijamaContainer).setOnClickListener(){
            HomeActivity.doctortype="5"
            refreshsuggestions(HomeActivity.doctortype)
        }

    }

    /**
     * Shows the progress bar for the whole request, and both callbacks hide it again. The !!
     * throws if no user data or session id is saved.
     */
    fun refreshsuggestions(doctortype:String){
        findViewById<ProgressBar>(R.id.refresh_progress_bar).setVisibility(View.VISIBLE)
        val userData = SharedPrefs.getUserData(this)
        val sessionid = SharedPrefs.getString(this, "sessionid")
        val email = userData!!.email.toString()
        Log.e("Session ID ", sessionid)
        val gson = Gson()
        var currentdate=""
        try {
            // The date is built before the request so the success callback can save it. If
            // formatting fails, currentdate stays empty and an empty sync date is stored.
            currentdate = SimpleDateFormat("dd/M/yyyy").format(Date()).toString()
        }catch(e:Exception){

        }
        val apiService = ApiUtils.getAPIService(this)
        // The arguments are the session id, the email, the fixed role "PATIENT" and the type code.
        // Retrofit runs the call asynchronously and delivers these callbacks on the main thread,
        // so they can touch views directly.
        apiService.get_all_records(sessionid!!,email,"PATIENT",doctortype).enqueue(object :
            Callback<getallrecordsResponse> {
            override fun onFailure(call: Call<getallrecordsResponse>, t: Throwable) {
                findViewById<ProgressBar>(R.id.refresh_progress_bar).setVisibility(View.GONE)
                // On a network failure the shared collections and saved JSON keep their previous
                // contents, and the user is asked to retry.
                toast(this@AlternateMedicine, "Error:Try Again")
            }

            override fun onResponse(call : Call<getallrecordsResponse>, response:  Response<getallrecordsResponse>) {
                    findViewById<ProgressBar>(R.id.refresh_progress_bar).setVisibility(View.GONE)
                    if (response.isSuccessful) {
                        // Both collections are cleared before refilling so no titles from a
                        // previously chosen category remain. A title repeated in the reply keeps
                        // only its last type in the map.
                        HomeActivity.allMap.clear()
                        HomeActivity.alldataList.clear()
                        val responseData = response.body()!!
                        for (i in responseData.data) {
                            HomeActivity.alldataList.add(i.title)
                            HomeActivity.allMap.put(i.title, i.type)
                        }

                        // Serialised only after the loop, so the JSON matches exactly the records
                        // of this reply.
                        val allMapJson = gson.toJson(HomeActivity.allMap)
                        val allDataJson = gson.toJson(HomeActivity.alldataList)

                        // Each key is first blanked and then rewritten, so after a successful
                        // reply the last three saves are the values later reads see.
                        SharedPrefs.save(this@AlternateMedicine, "allmap", "")
                        SharedPrefs.save(this@AlternateMedicine, "alldata", "")
                        SharedPrefs.save(this@AlternateMedicine, "lastsyncdate", "")
                        SharedPrefs.save(this@AlternateMedicine, "allmap", allMapJson)
                        SharedPrefs.save(this@AlternateMedicine, "alldata", allDataJson)
                        SharedPrefs.save(this@AlternateMedicine, "lastsyncdate", currentdate)

                        val intent = Intent(
                            this@AlternateMedicine,
                            FindDoctorNewSearchActivity::class.java
                        )
                        intent.putExtra("speciality", "")
                        intent.putExtra("free", "no")
                        intent.putExtra("ss", "")
                        startActivity(intent)
                    }
                    else{
                        // A non-successful HTTP reply leaves the shared collections and saved JSON
                        // from the previous fetch untouched, and no search screen is opened.
                        toast(this@AlternateMedicine, "Error:Try Again")
                    }
            }
        })

    }
}
