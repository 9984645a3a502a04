/*
 * Shows an information screen with three tabbed sections (wic, symptoms and precautions) and
 * buttons that open the quick test screen or a doctor search. Each tab listener shows one layout
 * and hides the other two, and sets the matching button backgrounds so the highlighted button
 * always matches the visible section. At the end of onCreate the progress bar is shown and
 * getDiseaseInfo requests data asynchronously. The callback hides the bar and fills the wic title
 * and description from the response.
 */
package com.app.ehealthai.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.app.ehealthai.R
import com.app.ehealthai.models.responses.GetDiseaseInfoResponse
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric
import kotlinx.android.synthetic.main.activity_corona.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CoronaVirus : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_corona)
        quicktest_btn.setOnClickListener {
            val testIntent = Intent(this, CoronaTest::class.java)
            startActivity(testIntent)
        }
        cwd_btn.setOnClickListener {
            // Writes the shared static HomeActivity.doctortype before the search screen starts.
            // The search screen receives an empty speciality, an empty ss and free set to "no".
            HomeActivity.doctortype = "1"
            val requestIntent = Intent(this, FindDoctorNewSearchActivity::class.java)
            requestIntent.putExtra("speciality", "")
            requestIntent.putExtra("free", "no")
            requestIntent.putExtra("ss", "")
            startActivity(requestIntent)
        }
        corona_back_btn.setOnClickListener {
            onBackPressed()
        }
        // The three tab listeners follow the same pattern. Each one makes exactly one layout
        // VISIBLE and sets the other two to GONE, then gives only its own button the
        // addvitalactive background.
        wic_btn.setOnClickListener {
            wic_layout.visibility = View.VISIBLE
            symptoms_layout.visibility = View.GONE
            precautions_layout.visibility = View.GONE

            wic_btn.setBackgroundResource(R.drawable.addvitalactive)
            symptoms_btn.setBackgroundResource(R.drawable.addvitalinactive)
            precautions_btn.setBackgroundResource(R.drawable.addvitalinactive)
        }
        symptoms_btn.setOnClickListener {
            wic_layout.visibility = View.GONE
            symptoms_layout.visibility = View.VISIBLE
            precautions_layout.visibility = View.GONE

            wic_btn.setBackgroundResource(R.drawable.addvitalinactive)
            symptoms_btn.setBackgroundResource(R.drawable.addvitalactive)
            precautions_btn.setBackgroundResource(R.drawable.addvitalinactive)
        }
        precautions_btn.setOnClickListener {
            wic_layout.visibility = View.GONE
            symptoms_layout.visibility = View.GONE
            precautions_layout.visibility = View.VISIBLE

            wic_btn.setBackgroundResource(R.drawable.addvitalinactive)
            symptoms_btn.setBackgroundResource(R.drawable.addvitalinactive)
            precautions_btn.setBackgroundResource(R.drawable.addvitalactive)
        }
        // The progress bar is shown before the request, and every callback branch hides it again,
        // including both success and error.
        corona_progress_bar.visibility = View.VISIBLE
        getDiseaseInfo()
    }

    fun getDiseaseInfo() {

        // The stored user data and the "sessionid" string are both asserted non-null. If either is
        // missing, the screen throws before any request is sent.
        val userData = SharedPrefs.getUserData(this)
        val session_id = SharedPrefs.getString(this, "sessionid")
        val email = userData!!.email.toString()
        val mAPIService = ApiUtils.getAPIService(this)
        val call: Call<GetDiseaseInfoResponse> = mAPIService.GetDiseaseInfo("121", session_id!!, email, "PATIENT")

        // Retrofit's enqueue runs the request off the main thread and delivers onFailure or
        // onResponse later. The UI updates inside those callbacks happen after onCreate has
        // already returned.
        call.enqueue(object : Callback<GetDiseaseInfoResponse> {
            // onFailure covers transport errors such as no connection, where no HTTP response
            // arrived at all.
            override fun onFailure(call: Call<GetDiseaseInfoResponse>, t: Throwable) {
                corona_progress_bar.visibility = View.GONE
                toast(this@CoronaVirus, "Something went wrong")
            }

            override fun onResponse(call: Call<GetDiseaseInfoResponse>, response: Response<GetDiseaseInfoResponse>) {
                corona_progress_bar.visibility = View.GONE
                if (response.isSuccessful) {
                    // Only the first element of data is used, and it fills the wic title and
                    // description. The symptoms and precautions layouts are not filled by this
                    // response.
                    wictitle.setText(response.body()!!.data[0].title)
                    wicdescription.setText(response.body()!!.data[0].description)

                } else {
                    // This branch handles an HTTP response that arrived but was not successful,
                    // for example a 4xx or 5xx status.
                    toast(this@CoronaVirus, "Something went wrong!")
                }
            }
        })
    }
}
