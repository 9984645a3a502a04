/*
 * Lists the doctors for a speciality and city passed in the launch intent. onCreate inflates the
 * layout and runs init, which wires the back button and the list, reads the extras and starts the
 * request. getDoctorsList sends an asynchronous call carrying the stored session id and user
 * email. Its callback always hides the progress bar, then shows the list, the empty-state text, or
 * an error message. Any exception thrown while init runs is caught and shown as a generic toast.
 */
package com.app.ehealthai.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.ehealthai.R
import com.app.ehealthai.adapters.recyclerViewAdapters.ChooseDoctorRecyclerViewAdapter
import com.app.ehealthai.models.requests.GetDoctorsRequest
import com.app.ehealthai.models.responses.GetDoctorsResponse
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChooseDoctorActivity : AppCompatActivity() {

    /**
     * Filled from intent extras in init; each of the three must be present, or the !! in init
     * throws and onCreate shows the error toast instead of a list.
     */
    var speciality: String? = null
    var country: String? = null
    var city: String? = null
    var doctorRecyclerViewAdapter: ChooseDoctorRecyclerViewAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_doctor)
        // init must run after setContentView, because every findViewById call it makes needs the
        // inflated layout.
        try {
            init()
        } catch (e: Exception) {
            toast(this, "Error: Try again")
        }

    }

    fun init() {

        val backBtn: ImageView = findViewById(R.id.choose_doctor_back_btn)
        backBtn.setOnClickListener { onBackPressed() }

        val recyclerView: RecyclerView = findViewById(R.id.choose_doctor_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)

        // These keys must match the ones the launching screen puts into the intent.
        speciality = intent.getStringExtra("speciality")
        country = intent.getStringExtra("country")
        city = intent.getStringExtra("city")

        getDoctorsList(speciality!!, country!!, city!!)

    }

    private fun getDoctorsList(speciality: String, country: String, city: String) {

        val hospital_id = ArrayList<String>()
        val speciality_id = ArrayList<String>()
        // The city extra is the value that fills the hospital id list.
        hospital_id.add(city!!)
        speciality_id.add(speciality!!)
        val no_doctors_text: TextView = findViewById(R.id.no_doctors_text)
        // Hide the empty-state text and show the spinner before the request starts; both callbacks
        // hide the spinner again.
        no_doctors_text.visibility = View.GONE
        val progress_bar: ProgressBar = findViewById(R.id.country_progress_bar)
        progress_bar.visibility = View.VISIBLE
        var getDoctorsRequest = GetDoctorsRequest(hospital_id, null, speciality_id)

        // Missing user data or a missing session id throws here, before any request is sent, and
        // is reported by the catch in onCreate.
        var userData = SharedPrefs.getUserData(this)
        var sessionId = SharedPrefs.getString(this, "sessionid")
        var userEmail = userData!!.email.toString()

        val apiService = ApiUtils.getAPIService(this)
        // enqueue runs the call in the background, and Retrofit on Android delivers the callbacks
        // on the main thread, so they can update views directly.
        apiService.getDoctors(
            city!!,
            speciality!!,
            sessionId!!,
            userEmail,
            "PATIENT"
        )
            .enqueue(object : Callback<GetDoctorsResponse> {
                // Called when no HTTP response arrives at all, for example when the network is
                // unreachable.
                override fun onFailure(call: Call<GetDoctorsResponse>, t: Throwable) {
                    val progress_bar: ProgressBar = findViewById(R.id.country_progress_bar)
                    progress_bar.visibility = View.GONE
                    Toast.makeText(
                        this@ChooseDoctorActivity,
                        "Something went wrong",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onResponse(
                    call: Call<GetDoctorsResponse>,
                    response: Response<GetDoctorsResponse>
                ) {
                    val progress_bar: ProgressBar = findViewById(R.id.country_progress_bar)
                    progress_bar.visibility = View.GONE
                    try {
                        // With success true and 3 items the list is shown. With success true and 0
                        // items the empty text is shown. Anything else goes to the error path. If
                        // data is null while success is true, the !! throws and the outer catch
                        // shows the generic toast.
                        if (response.body() != null && response.body()!!.success && response.body()!!.data!!.size != 0) {
                            doctorRecyclerViewAdapter =
                                ChooseDoctorRecyclerViewAdapter(
                                    this@ChooseDoctorActivity,
                                    response.body()!!.data!!
                                ) {
                                    //onItemClicked handle
                                    val intent =
                                        Intent(this@ChooseDoctorActivity, DoctorProfileActivity::class.java)
                                    // The new intent carries no extras, so the profile screen is
                                    // not told which doctor was tapped.
                                    startActivity(intent)
                                }
                            val recyclerView: RecyclerView =
                                findViewById(R.id.choose_doctor_recycler_view)
                            recyclerView.adapter = this@ChooseDoctorActivity.doctorRecyclerViewAdapter

                        } else {
                            if (response.body() != null && response.body()!!.success && response.body()!!.data!!.size == 0) {
                                no_doctors_text.visibility = View.VISIBLE
                            } else {

                                // For an error status the error body should be JSON with a message
                                // field. A 2xx reply with success false has no error body, so the
                                // !! throws and the generic toast is shown instead.
                                no_doctors_text.visibility = View.VISIBLE
                                try {
                                    val json = JSONObject(response.errorBody()!!.string())
                                    toast(this@ChooseDoctorActivity, json.getString("message"))
                                } catch (e: Exception) {
                                    toast(this@ChooseDoctorActivity, "Error: Try again")
                                }
                            }
                        }
                    } catch (e: Exception) {
                        toast(this@ChooseDoctorActivity, "Error: Try again")
                    }
                }

            })

    }
}
