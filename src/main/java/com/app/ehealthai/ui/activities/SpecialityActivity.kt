package com.app.ehealthai.ui.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.ehealthai.R
import com.app.ehealthai.adapters.recyclerViewAdapters.SpecialityRecyclerViewAdapter
import com.app.ehealthai.models.responses.GetSpecialityResponse
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screen that loads the patient's specialities from the API and shows them as a vertical list.
 */
class SpecialityActivity : AppCompatActivity() {
    /**
     * Stays null until a successful response arrives, and a new adapter replaces it on each
     * successful load.
     */
    var specialityRecyclerViewAdapter: SpecialityRecyclerViewAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speciality)
        init()
    }

    private fun init() {
        findViewById<ImageView>(R.id.speciality_back_btn).setOnClickListener {
            onBackPressed()
        }

        val recyclerview = findViewById<RecyclerView>(R.id.speciality_recycler_view)
        recyclerview.layoutManager = LinearLayoutManager(this)
        // Runs after the layout manager is set, so the adapter assigned later in the callback can
        // lay out its rows.
        getSpecialities()
    }

    fun getSpecialities() {
        // Both !! assertions throw if no user data or "sessionid" string is stored, so this screen
        // needs a stored login session.
        val userData = SharedPrefs.getUserData(this@SpecialityActivity)!!
        val sessionId = SharedPrefs.getString(this@SpecialityActivity, "sessionid")!!
        val email = userData.email.toString()

        val apiService = ApiUtils.getAPIService(this@SpecialityActivity)
        // The request runs asynchronously, so the callbacks below run only after a response or
        // failure, once init has returned.
        apiService.getSpecialities(sessionId, email, "PATIENT")
            .enqueue(object : Callback<GetSpecialityResponse> {
                override fun onResponse(
                    call: Call<GetSpecialityResponse>,
                    response: Response<GetSpecialityResponse>
                ) {
                    findViewById<ProgressBar>(R.id.speciality_progress_bar).visibility = View.GONE
                    // Only successful HTTP responses build the list, and a successful response
                    // whose body is null throws at the !!.
                    if (response.isSuccessful) {
                        specialityRecyclerViewAdapter = SpecialityRecyclerViewAdapter(
                            this@SpecialityActivity,
                            response.body()!!.data
                        )
                        findViewById<RecyclerView>(R.id.speciality_recycler_view).adapter =
                            specialityRecyclerViewAdapter
                    }
                    else{
                        toast(
                            this@SpecialityActivity,
                            "Something went wrong!"
                        )
                    }
                }

                // Network and conversion errors arrive here. The progress bar is hidden in this
                // branch and in onResponse, so the spinner is gone however the call ends.
                override fun onFailure(call: Call<GetSpecialityResponse>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.speciality_progress_bar).visibility = View.GONE
                    toast(this@SpecialityActivity, "Something went wrong")
                }

            })
    }

}
