/*
 * Handles the server's reply to saving a patient's phone number on TakePhoneNumber. The progress
 * bar is hidden first on every path. A body statuscode of 200 with an empty storedphoneno goes on
 * to book the appointment from the activity's fields. A 200 with a stored number toasts and closes
 * the activity. Any other outcome, whether another statuscode, an unsuccessful or bodiless
 * response, or an exception while handling it, shows the same failure snackbar.
 */
package com.app.ehealthai.ui.activities

import android.view.View
import android.widget.ProgressBar
import com.app.ehealthai.R
import com.app.ehealthai.models.responses.PhoneNumberStatusResponse
import com.app.ehealthai.utils.toast
import com.google.android.material.snackbar.Snackbar
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SetPatientPhoneCallback(val activity: TakePhoneNumber) : Callback<PhoneNumberStatusResponse> {
    /**
     * Called when no HTTP response arrived, for example on a network error or a conversion error.
     * Only a toast is shown.
     */
    override fun onFailure(call: Call<PhoneNumberStatusResponse>, t: Throwable) {

        activity.findViewById<ProgressBar>(R.id.paymentphprogressBar)
            .visibility = View.INVISIBLE

        activity.toast( "Something went wrong")
    }

    override fun onResponse(call: Call<PhoneNumberStatusResponse>, response: Response<PhoneNumberStatusResponse>) {
        activity.findViewById<ProgressBar>(R.id.paymentphprogressBar)
            .visibility = View.INVISIBLE

        try {
            // isSuccessful means an HTTP 2xx code. A 2xx response with a null body still falls to
            // the else branch.
            if (response.isSuccessful && response.body() != null) {

                val result = response.body()!!
                // statuscode is a field inside the body, separate from the HTTP code. A 2xx reply
                // carrying any other statuscode takes the else branch below.
                if (result.statuscode == 200) {
                    activity.findViewById<ProgressBar>(R.id.paymentphprogressBar)
                        .visibility = View.INVISIBLE

                    activity.toast("Phone Number Saved Successfully.")
                    // An empty stored number is treated as a first save, so booking continues. A
                    // non-empty one is treated as a change of number.
                    if (activity.storedphoneno.equals(""))
                    {
                        val progressBar =
                            activity.findViewById<ProgressBar>(R.id.paymentphprogressBar)
                        progressBar!!.visibility = View.VISIBLE

                        // Either value of appType leads to the same submitAppointment call with
                        // the same arguments. Each !! throws if its field is null, and the catch
                        // turns that into the failure snackbar.
                        if (activity.appType!! == "online") {
                            val progressBar =
                                activity.findViewById<ProgressBar>(R.id.paymentphprogressBar)
                            progressBar!!.visibility = View.VISIBLE
                            activity.submitAppointment(
                                activity.doctorId!!,
                                activity.patientId!!,
                                activity.appointmentDate!!,
                                activity.startTime!!,
                                activity.interval!!,
                                activity.description!!,
                                activity.appType!!
                            )
                        } else {
                            val progressBar =
                                activity.findViewById<ProgressBar>(R.id.paymentphprogressBar)
                            progressBar!!.visibility = View.VISIBLE
                            activity.submitAppointment(
                                activity.doctorId!!,
                                activity.patientId!!,
                                activity.appointmentDate!!,
                                activity.startTime!!,
                                activity.interval!!,
                                activity.description!!,
                                activity.appType!!
                            )
                        }
                    }
                    else
                    {

                        activity.toast("Phone Number Changed")
                        // After a number change, the activity is closed with no appointment
                        // submitted.
                        activity.finish()
                    }

                } else {
                    activity.findViewById<ProgressBar>(R.id.paymentphprogressBar)
                        .visibility = View.INVISIBLE

                    // This branch is reached only on a successful HTTP response, for which
                    // Retrofit gives a null errorBody. The !! therefore throws, and the catch
                    // shows the snackbar.
                    val error = response.errorBody()!!.string()
                    val jsonError = JSONObject(error)
                    val data = jsonError.getJSONObject("data")
                    Snackbar.make(
                        activity.findViewById(android.R.id.content),
                        "Phone Number Authentication Failed.",
                        Snackbar.LENGTH_SHORT
                    ).show()

                }
            } else {
                activity.findViewById<ProgressBar>(R.id.paymentphprogressBar)
                    .visibility = View.INVISIBLE

                // The error body must be JSON with a "data" object. A null body, non-JSON text or
                // a missing key throws, and the catch still shows the same message.
                val error = response.errorBody()!!.string()
                val jsonError = JSONObject(error)
                val data = jsonError.getJSONObject("data")
                Snackbar.make(
                    activity.findViewById(android.R.id.content),
                    "Phone Number Authentication Failed.",
                    Snackbar.LENGTH_SHORT
                ).show()

            }
        } catch (e: Exception) {
            // This catches Retrofit, JSON and null-assertion failures from the branches above. All
            // of them end with the same snackbar.
            activity.findViewById<ProgressBar>(R.id.paymentphprogressBar)
                .visibility = View.INVISIBLE

            Snackbar.make(
                activity.findViewById(android.R.id.content),
                "Phone Number Authentication Failed.",
                Snackbar.LENGTH_SHORT
            ).show()

        }
    }
}
