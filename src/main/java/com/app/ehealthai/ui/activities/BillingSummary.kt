/*
 * Fetches the signed-in patient's billing totals once, when the screen opens, and fills the
 * summary fields from the answer. The progress indicator is hidden on every outcome. The summary
 * view is shown only after all five fields are set; any error ends in a toast instead.
 */
package com.app.ehealthai.ui.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.app.ehealthai.R
import com.app.ehealthai.models.responses.PatientBillingResponse
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import kotlinx.android.synthetic.main.activity_billing_summary.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The patient's billing summary from get_billing_summary: appointments (free and paid) and the
 * amounts paid and still due.
 */
class BillingSummary : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing_summary)
        billing_back_btn.setOnClickListener { onBackPressed() }

        // This throws if no user is stored, and the session id below throws the same way. Both are
        // saved by LoginActivity on sign-in.
        val userData = SharedPrefs.getUserData(this)!!
        ApiUtils.getAPIService(this).get_billing_summary(
            userData.id.toString(), SharedPrefs.getString(this, "sessionid")!!, userData.email.toString(), "PATIENT"
        ).enqueue(object : Callback<PatientBillingResponse> {
            override fun onResponse(call: Call<PatientBillingResponse>, response: Response<PatientBillingResponse>) {
                // The indicator is hidden before the status is checked, so it goes away for good
                // and bad answers alike.
                billing_progress.visibility = View.GONE
                val summary = response.body()?.data
                // A 2xx status whose body or data is null counts as an error, the same as a
                // non-2xx status.
                if (response.isSuccessful && summary != null) {
                    billing_appointments.text = summary.total_appointments.toString()
                    billing_free.text = summary.free_appointments.toString()
                    billing_paid.text = summary.paid_appointments.toString()
                    // Currency and amount are joined by one space. For example, currency USD with
                    // total_paid 20 shows "USD 20".
                    billing_amount_paid.text = summary.currency + " " + summary.total_paid
                    billing_amount_due.text = summary.currency + " " + summary.total_due
                    billing_summary_view.visibility = View.VISIBLE
                } else {
                    toast("Error: Try again")
                }
            }

            // Network and parsing failures arrive here, never in onResponse.
            override fun onFailure(call: Call<PatientBillingResponse>, t: Throwable) {
                billing_progress.visibility = View.GONE
                toast("Something went wrong")
            }
        })
    }
}
