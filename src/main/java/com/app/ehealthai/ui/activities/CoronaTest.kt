/*
 * A symptom questionnaire screen that fills two spinners from server lists, sends every spinner's
 * chosen answer to be scored, and opens the result screen with the reply. Creating the screen
 * starts both list requests at once. Each request shows the shared progress bar and hides it in
 * its own callback, so whichever finishes first hides the bar while the other may still be
 * loading. Each list reply replaces its backing list and puts a new adapter on its spinner. The
 * submit button reads the stored user and session, posts the answers, and passes a reply that has
 * both a result and a message on to ShowCoronaResult.
 */
package com.app.ehealthai.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner

import androidx.appcompat.app.AppCompatActivity

import com.app.ehealthai.R
import com.app.ehealthai.models.responses.GetChronicConditionsResponse
import com.app.ehealthai.models.responses.SubmitCoronaResultResponse
import com.app.ehealthai.models.responses.chronicconditions
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import com.crashlytics.android.Crashlytics

import io.fabric.sdk.android.Fabric

import kotlinx.android.synthetic.main.activity_coronatestt.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CoronaTest : AppCompatActivity() {
    /**
     * Adapter for the cc spinner. It stays null until the first successful conditions reply
     * creates it.
     */
    var dataAdapter:ArrayAdapter<String>? = null
    var tdataAdapter:ArrayAdapter<String>? = null
    /**
     * Names shown in the cc spinner. The list is emptied and refilled on each successful
     * conditions reply, and the adapter is built over this same list object.
     */
    var chronicConditionsList: ArrayList<String> = ArrayList<String>()
    /**
     * Names shown in the th spinner, kept the same way as chronicConditionsList but filled by the
     * travel areas reply.
     */
    var travelAreasList: ArrayList<String> = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_coronatestt)
        coronatest_back_btn.setOnClickListener (object:View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })

        // Opens the history screen with no extras.
        symptoms_history_btn.setOnClickListener (object:View.OnClickListener{
            override fun onClick(v: View?) {
               var historyIntent = Intent(this@CoronaTest, ShowCoronaResultHistory::class.java)
                startActivity(historyIntent)
            }

        })


        // The two list requests are started back to back and run at the same time, so their
        // callbacks can arrive in either order.
        getChronicConditions()

        getTravelAreas()

        submitcoronatest.setOnClickListener (object:View.OnClickListener{
            override fun onClick(v: View?) {
                // The bar stays visible until onResponse or onFailure hides it.
                coronatest_progress_bar.visibility = View.VISIBLE
                // The !! requires a stored user and a session id when the button is tapped. If the
                // user's email is null, toString sends the text "null".
                val uData = SharedPrefs.getUserData(this@CoronaTest)!!
                val session_id = SharedPrefs.getString(this@CoronaTest,"sessionid")!!
                val uEmail = uData?.email.toString()
                // The user type and speciality id are the same fixed pair sent by all three
                // requests on this screen.
                val uType = "PATIENT"
                val specialityId = "121"
                // The arguments are positional, so their order must match CalculateCorona. The cc
                // and th spinners only get items from the two list requests; until then they send
                // an empty answer, which the server refuses.
                val mCall = ApiUtils.getAPIService(this@CoronaTest).CalculateCorona(
                    uData?.id.toString(),
                    age_value_sp.selectedItem.toString(),
                    temp_value_sp.selectedItem.toString(),
                    cough_value_sp.selectedItem.toString(),
                    breathing_value_sp.selectedItem.toString(),
                    rn_value_sp.selectedItem.toString(),
                    fmp_value_sp.selectedItem.toString(),
                    cc_value_sp.selectedItem?.toString() ?: "",
                    sd_value_sp.selectedItem.toString(),
                    th_value_sp.selectedItem?.toString() ?: "",
                    specialityId,session_id,uEmail,uType)

                // Retrofit on Android runs these callbacks on the main thread, which is why they
                // can change views directly.
                mCall.enqueue(object : Callback<SubmitCoronaResultResponse> {
                    override fun onResponse(
                        call: Call<SubmitCoronaResultResponse>,
                        response: Response<SubmitCoronaResultResponse>
                    ) {
                        coronatest_progress_bar.visibility = View.GONE
                        // Only a 2xx status goes on to the body checks. Any other status shows a
                        // generic toast.
                        if (response!!.isSuccessful) {
                            // A missing body throws at body()!!, and the catch turns that into a
                            // toast with the exception text.
                            try {
                                // Both result and resultmsg must be non-null before the result
                                // screen opens. The result is checked first, so a reply missing
                                // both shows the first message.
                                if(response.body()!!.data.result == null)
                                {
                                    toast(this@CoronaTest,"Error Calculating Result")
                                }
                                else
                                {
                                    if(response.body()!!.data.resultmsg == null)
                                    {
                                        toast(this@CoronaTest,"Error in Calculating Result")
                                    }
                                    else
                                    {
                                        val intent = Intent(
                                            this@CoronaTest,
                                            ShowCoronaResult::class.java
                                        )
                                        // The score and its message are passed under the keys
                                        // "result" and "message".
                                        intent.putExtra("result", response.body()!!.data.result)
                                        intent.putExtra(
                                            "message",
                                            response.body()!!.data.resultmsg
                                        )
                                        startActivity(intent)
                                    }
                                }
                            }
                            catch (e:Exception)
                            {
                                toast(this@CoronaTest,"Exception : "+e.toString())
                            }

                        } else {
                            toast(this@CoronaTest, "Something went wrong!")
                        }
                    }

                    // Called for a network or conversion failure. It hides the bar and shows a
                    // toast, and nothing is retried.
                    override fun onFailure(call: Call<SubmitCoronaResultResponse>, t: Throwable) {
                        coronatest_progress_bar.visibility = View.GONE
                        toast(this@CoronaTest, "Something went wrong")
                    }

                })
            }

        })

    }

    /**
     * Loads the chronic condition names for the stored user and binds them to the cc spinner. It
     * sends the same specialityId, session, email and type as the submit call.
     */
    fun getChronicConditions() {
        coronatest_progress_bar.visibility = View.VISIBLE
        val uData = SharedPrefs.getUserData(this@CoronaTest)!!
        val session_id = SharedPrefs.getString(this@CoronaTest,"sessionid")!!
        val uEmail = uData?.email.toString()
        val uType = "PATIENT"
        val specialityId = "121"
        val conditionsCall: Call<GetChronicConditionsResponse> = ApiUtils.getAPIService(this)
            .GetChronicConditions(specialityId,session_id, uEmail,uType)

        conditionsCall.enqueue(object : Callback<GetChronicConditionsResponse> {
            override fun onResponse(
                call: Call<GetChronicConditionsResponse>,
                response: Response<GetChronicConditionsResponse>
            ) {
                coronatest_progress_bar.visibility = View.GONE

                if (response!!.isSuccessful) {

                    // Clearing first keeps a repeated call from adding the same names twice.
                    chronicConditionsList.clear()
                    // Each item's name becomes one spinner row, in the order the server sent them.
                    // An empty data list leaves the spinner with no rows, so its selectedItem
                    // stays null and submit sends an empty string.
                    for (condition:chronicconditions in response.body()!!.data!!) {
                        chronicConditionsList.add(condition.name)
                    }

                    // Each successful reply makes a new adapter over the same list instead of
                    // notifying the old adapter.
                    dataAdapter = ArrayAdapter(this@CoronaTest, android.R.layout.simple_spinner_item, chronicConditionsList)

                    // Drop down layout style - list view with radio button
                    dataAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

                    // attaching data adapter to spinner
                val spinner = findViewById<Spinner>(R.id.cc_value_sp)

                    spinner.adapter = dataAdapter


                } else {
                    // A non-2xx status leaves the spinner as it was, which is empty on the first
                    // load.
                    toast(this@CoronaTest, "Something went wrong in response!")
                }
            }

            override fun onFailure(call: Call<GetChronicConditionsResponse>, t: Throwable) {
                coronatest_progress_bar.visibility = View.GONE
                toast(this@CoronaTest, "Something went wrong")
            }

        })
    }

    /**
     * Loads the travel area names and binds them to the th spinner. It uses the same response and
     * item types as the conditions call and reads only each item's name.
     */
    fun getTravelAreas() {
        coronatest_progress_bar.visibility = View.VISIBLE
        val uData = SharedPrefs.getUserData(this@CoronaTest)!!
        val session_id = SharedPrefs.getString(this@CoronaTest,"sessionid")!!
        val uEmail = uData?.email.toString()
        val uType = "PATIENT"
        val specialityId = "121"
        val travelAreasCall: Call<GetChronicConditionsResponse> = ApiUtils.getAPIService(this)
            .GetTravelAreas(specialityId,session_id, uEmail,uType)

        travelAreasCall.enqueue(object : Callback<GetChronicConditionsResponse> {
            override fun onResponse(
                call: Call<GetChronicConditionsResponse>,
                response: Response<GetChronicConditionsResponse>
            ) {
                coronatest_progress_bar.visibility = View.GONE

                if (response!!.isSuccessful) {
                    // Emptied first for the same reason as the conditions list, so a repeated
                    // reply does not pile up duplicates.
                    travelAreasList.clear()
                    for (area:chronicconditions in response.body()!!.data!!) {
                        travelAreasList.add(area.name)
                    }

                    // A new adapter is built over travelAreasList each time, and the th spinner's
                    // selection resets to its first row.
                    tdataAdapter = ArrayAdapter(this@CoronaTest, android.R.layout.simple_spinner_item, travelAreasList)

                    // Drop down layout style - list view with radio button
                    tdataAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

                    // attaching data adapter to spinner
                    val tspinner = findViewById<Spinner>(R.id.th_value_sp)

                    tspinner.adapter = tdataAdapter


                } else {
                    toast(this@CoronaTest, "Something went wrong!")
                }
            }

            // On failure the th spinner keeps whatever adapter it had before, or none, so submit
            // still sends its current or empty answer.
            override fun onFailure(call: Call<GetChronicConditionsResponse>, t: Throwable) {
                coronatest_progress_bar.visibility = View.GONE
                toast(this@CoronaTest, "thSomething went wrong")
            }

        })
    }
}
