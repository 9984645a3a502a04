/*
 * Shows the ambulances available to the signed-in patient. onCreate starts crash reporting, wires
 * the back button, gives the list a vertical layout and then calls getAmbulances. getAmbulances
 * reads the session id and the stored user's email, then asks the API for ambulance info for the
 * role "PATIENT". On a reply it shows either an empty-state image or a new adapter over the
 * returned list. The progress bar is shown before the request and hidden in both callbacks, and an
 * unsuccessful reply or a failed call ends in a toast.
 */
package com.app.ehealthai.ui.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.ehealthai.R
import com.app.ehealthai.adapters.CallAmbulanceRecyclerViewAdapter
import com.app.ehealthai.models.responses.GetAmbulanceResponse
import com.app.ehealthai.models.responses.ambulance_info
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import com.crashlytics.android.Crashlytics

import io.fabric.sdk.android.Fabric

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallAmbulance : AppCompatActivity() {
    /**
     * Null until a reply with at least one ambulance arrives, and replaced by a new adapter on
     * each such reply.
     */
    var callambulanceRecyclerViewAdapter : CallAmbulanceRecyclerViewAdapter ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this@CallAmbulance, Crashlytics())
        setContentView(R.layout.activity_callambulance)
        findViewById<ImageView>(R.id.ca_back_btn).setOnClickListener { onBackPressed() }
        findViewById<RecyclerView>(R.id.camblistview).layoutManager = LinearLayoutManager(this@CallAmbulance)
        getAmbulances()
    }

    fun getAmbulances() {
        findViewById<ProgressBar>(R.id.ca_progress_bar).visibility = View.VISIBLE
        // Both values must already be stored by sign-in, because the !! throws if either is
        // missing.
        val userData = SharedPrefs.getUserData(this@CallAmbulance)!!
        val sessionid = SharedPrefs.getString(this@CallAmbulance, "sessionid")!!
        val email = userData.email.toString()
        val apiService = ApiUtils.getAPIService(this@CallAmbulance)
        // enqueue runs the call in the background, and Retrofit on Android delivers the callbacks
        // on the main thread, so they can change views directly.
        apiService.getAmbulanceInfo(sessionid, email, "PATIENT").enqueue(object : Callback<GetAmbulanceResponse> {
            override fun onResponse(call: Call<GetAmbulanceResponse>, response: Response<GetAmbulanceResponse>) {
                findViewById<ProgressBar>(R.id.ca_progress_bar).visibility = View.GONE
                // Only an HTTP 2xx reply reaches this branch, and it must carry body, data and
                // ambulance_info, because each !! throws on null.
                if (response.isSuccessful) {
                    val ambulances: MutableList<ambulance_info> = ArrayList()
                    // The copy serves only the size check, and the adapter below gets the list
                    // straight from the body. For example, a reply with zero entries shows the
                    // image and leaves the list with no adapter.
                    ambulances.addAll(response.body()!!.data!!.ambulance_info!!)
                    if (ambulances.size == 0) {
                        findViewById<ImageView>(R.id.emptytextcaimg).visibility = View.VISIBLE
                    } else {
                        callambulanceRecyclerViewAdapter = CallAmbulanceRecyclerViewAdapter(
                                this@CallAmbulance, response.body()!!.data!!.ambulance_info!!
                        )
                        findViewById<RecyclerView>(R.id.camblistview).adapter = callambulanceRecyclerViewAdapter
                    }
                } else {
                    // For a non-2xx reply the list and the empty image are left as they were.
                    toast(this@CallAmbulance, "Something went wrong!")
                }
            }

            override fun onFailure(call: Call<GetAmbulanceResponse>, t: Throwable) {
                findViewById<ProgressBar>(R.id.ca_progress_bar).visibility = View.GONE
                // This covers network and conversion failures, and the toast shows the throwable's
                // class and message.
                toast(this@CallAmbulance, t.toString())
            }
        })
    }
}
