/*
 * Loads the patient's symptom history from the server and lists it. onCreate shows a progress bar,
 * reads the user id, session id and email from SharedPrefs, and enqueues a CoronaHistory call with
 * the role "PATIENT". The callback hides the progress bar on both success and failure. A
 * successful empty list shows the nosympimg placeholder, while a non-empty list is handed to a new
 * CoronaHistoryRecyclerViewAdapter. A non-2xx response shows a generic toast, and a network
 * failure shows the throwable's text.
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
import com.app.ehealthai.adapters.CoronaHistoryRecyclerViewAdapter
import com.app.ehealthai.models.responses.CoronaHistoryResponse
import com.app.ehealthai.models.responses.history
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShowCoronaResultHistory : AppCompatActivity() {
    var coronahistoryRecyclerViewAdapter: CoronaHistoryRecyclerViewAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_coronahistory)
        findViewById<ImageView>(R.id.coronahistory_back_btn).setOnClickListener { onBackPressed() }
        val shistorylistview=findViewById<RecyclerView>(R.id.shistorylistview)
        // The layout manager is set before the request, because the adapter is attached only
        // later, inside the callback.
        shistorylistview.layoutManager = LinearLayoutManager(this)

        findViewById<ProgressBar>(R.id.progress_load_shh).visibility=View.VISIBLE

        var userData = SharedPrefs.getUserData(this)
        var userId=userData!!.id
        var sessionid = SharedPrefs.getString(this, "sessionid")
        var email = userData!!.email.toString()

        val apiService = ApiUtils.getAPIService(this)
        apiService.CoronaHistory(userId.toString(), sessionid!!,email,"PATIENT").enqueue(object :
            Callback<CoronaHistoryResponse> {
            override fun onResponse(call: Call<CoronaHistoryResponse>, response: Response<CoronaHistoryResponse>) {
                findViewById<ProgressBar>(R.id.progress_load_shh).visibility=View.GONE
                if (response.isSuccessful) {
                    // The copy is used only to test emptiness; the adapter receives the list taken
                    // directly from the body.
                    var list : ArrayList<history> = ArrayList<history>()
                    // A successful response with an empty body throws here, after the progress bar
                    // has already been hidden.
                    list.addAll(response.body()!!.data.userSymptoms)

                    if (list.size == 0)
                        findViewById<ImageView>(R.id.nosympimg).visibility = View.VISIBLE
                    else {
                        this@ShowCoronaResultHistory.coronahistoryRecyclerViewAdapter = CoronaHistoryRecyclerViewAdapter(this@ShowCoronaResultHistory,response.body()!!.data.userSymptoms)
                        shistorylistview.adapter = coronahistoryRecyclerViewAdapter
                    }

                }
                else {
                    // This covers HTTP error codes only; transport errors go to onFailure instead.
                    toast(this@ShowCoronaResultHistory,"Something went wrong!")
                }

            }

            override fun onFailure(call: Call<CoronaHistoryResponse>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progress_load_shh).visibility=View.GONE
                // Shows the exception's own description, such as a timeout or a connection error.
                toast(this@ShowCoronaResultHistory,t.toString())
            }
        })
    }
}
