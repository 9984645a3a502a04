/*
 * Screen where a patient files a general support query as a ticket. onCreate wires a back button
 * and a submit button. Submit checks that subject and description are not empty, reads the stored
 * user data and session id, shows a progress bar and sends an add_ticket request asynchronously.
 * If the response body carries status code 200, it opens CsQueryThankYou with the subject,
 * description and ticket id and closes itself. Every other outcome hides the progress bar and
 * shows the same generic toast.
 */
package com.app.ehealthai.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.app.ehealthai.R
import com.app.ehealthai.models.responses.AddTicketResponse
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import com.crashlytics.android.Crashlytics
import com.google.android.material.snackbar.Snackbar
import io.fabric.sdk.android.Fabric
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GeneralCsQuery : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Crash reporting is set up before the layout is inflated.
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_gcs)

        findViewById<ImageView>(R.id.gcs_back_btn).setOnClickListener {
            onBackPressed()
        }

        findViewById<Button>(R.id.submitquery).setOnClickListener {

            // Subject is checked first, so when both fields are empty only the subject error shows
            // until the next tap. Only a zero-length field fails; a field holding just spaces
            // passes.
            if (findViewById<EditText>(R.id.subject).text.toString().isEmpty())
                findViewById<EditText>(R.id.subject).error = "Subject is required"
             else if (findViewById<EditText>(R.id.description).text.toString().isEmpty())
                findViewById<EditText>(R.id.description).error = "Description is required"
            else {
                val data = SharedPrefs.getUserData(this)
                // The session id is read from SharedPrefs under the key "sessionid" and sent as
                // the first request argument.
                val sid=SharedPrefs.getString(this, "sessionid")
                val emailid = data!!.email.toString()
                // Made visible before the request; each callback path sets it back to INVISIBLE.
                findViewById<ProgressBar>(R.id.gcqprogressBar).visibility = View.VISIBLE
                // Arguments in order: session id, email, role "PATIENT", user id, two empty
                // strings, subject, description.
                ApiUtils.getAPIService(this).add_ticket(sid!!,emailid,"PATIENT",
                    data.id.toString(),"",""
                    ,findViewById<EditText>(R.id.subject).text.toString(),findViewById<EditText>(R.id.description).text.toString()).enqueue(
                    object :
                        Callback<AddTicketResponse> {
                        // Reached when the call cannot complete, for example with no network, so
                        // no response body exists.
                        override fun onFailure(call: Call<AddTicketResponse>, t: Throwable) {
                            findViewById<ProgressBar>(R.id.gcqprogressBar).visibility = View.INVISIBLE
                            toast(this@GeneralCsQuery,"Something went wrong")
                        }
                        override fun onResponse(
                            call: Call<AddTicketResponse>,
                            response: Response<AddTicketResponse>
                        ) {
                            findViewById<ProgressBar>(R.id.gcqprogressBar).visibility = View.INVISIBLE
                            try{
                                if (response.isSuccessful && response.body() != null){
                                    // An HTTP success alone is not enough; the statuscode field
                                    // inside the body must also be 200.
                                    if (response.body()!!.statuscode==200){
                                        findViewById<ProgressBar>(R.id.gcqprogressBar).visibility = View.INVISIBLE
                                        Snackbar.make(findViewById(android.R.id.content), "Ticket Generated Successfully.", Snackbar.LENGTH_SHORT).show()
                                        val intent = Intent(this@GeneralCsQuery, CsQueryThankYou::class.java)
                                        // Labels are prefixed here, so a subject "Login issue"
                                        // reaches the next screen as "Subject: Login issue".
                                        intent.putExtra("subject","Subject: "+ findViewById<EditText>(R.id.subject).text.toString())
                                        intent.putExtra("description","Description: "+ findViewById<EditText>(R.id.description).text.toString())
                                        intent.putExtra("ticketid", response.body()!!.data.ticketid)
                                        startActivity(intent)
                                        // Finishing removes this form from the back stack, so
                                        // pressing back on the thank-you screen does not return to
                                        // it.
                                        finish()
                                    }else{
                                        findViewById<ProgressBar>(R.id.gcqprogressBar).visibility =
                                            View.INVISIBLE
                                        // Any exception thrown while reading or parsing the error
                                        // body is handled by the catch below, which shows the same
                                        // toast.
                                        val jsonObj = JSONObject(response.errorBody()!!.string())
                                        jsonObj.getJSONObject("data")
                                        toast(this@GeneralCsQuery,"Something went wrong")
                                    }
                                }else{
                                    findViewById<ProgressBar>(R.id.gcqprogressBar).visibility = View.INVISIBLE
                                    val jsonObj = JSONObject(response.errorBody()!!.string())
                                    jsonObj.getJSONObject("data")
                                    toast(this@GeneralCsQuery,"Something went wrong")
                                }
                            }
                            catch (e:Exception){
                                // The catch covers exceptions from any branch above, so every
                                // failure ends with the same message.
                                findViewById<ProgressBar>(R.id.gcqprogressBar).visibility = View.INVISIBLE
                                toast(this@GeneralCsQuery,"Something went wrong")
                            }
                        }
                    }
                )
            }
        }
    }
}
