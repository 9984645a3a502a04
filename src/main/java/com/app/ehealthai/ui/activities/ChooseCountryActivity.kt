/*
 * Fetches, for the logged-in patient, a map from country name to its list of cities, and shows it
 * as an expandable list. Tapping a city opens ChooseDoctorActivity with the speciality, country
 * and city extras. The request sends the session id and user email from SharedPrefs and completes
 * asynchronously. A successful result is stored in the companion cityData, where
 * ChooseCityActivity reads it later. The progress bar is hidden on both failure and response.
 */
package com.app.ehealthai.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.app.ehealthai.R
import com.app.ehealthai.adapters.ExpandableListViewAdapters.ChooseCountryExpandableListViewAdapter
import com.app.ehealthai.adapters.recyclerViewAdapters.ChooseCountryRecyclerViewAdapter
import com.app.ehealthai.models.responses.CityData
import com.app.ehealthai.models.responses.GetCitiesResponse
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("UNCHECKED_CAST", "NAME_SHADOWING")
class ChooseCountryActivity : AppCompatActivity() {
    var chooseCountryRecyclerViewAdapter: ChooseCountryRecyclerViewAdapter? = null
    /**
     * Holds the country names in the key order of the response map; each successful response
     * appends to it, and nothing here clears it.
     */
    var countryList: ArrayList<String>? = ArrayList()
    var chooseCountryExpandableListViewAdapter: ChooseCountryExpandableListViewAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_country)
        try {
            init()
        } catch (e: Exception) {
            // Catches exceptions thrown synchronously in init, such as a null user record or
            // session id hitting a !! in getCities; errors inside the later callbacks are not
            // caught here.
            toast(this, "Error: Try again")
        }

    }

    fun init() {
        getCities()
        findViewById<ImageView>(R.id.choose_country_back_btn).setOnClickListener {
            this.onBackPressed()
        }
    }

    fun getCities() {
        // Read before the request so that the click lambda built in onResponse can pass it on.
        val speciality_option_id = intent.getStringExtra("speciality_option_id")
        val context: Context = this
        val userData = SharedPrefs.getUserData(context)
        val sessionId = SharedPrefs.getString(context, "sessionid")
        val email = userData!!.email.toString()
        val apiService = ApiUtils.getAPIService(context)

        // Sends the fixed role string PATIENT; enqueue returns at once, and only one of the two
        // callbacks runs later.
        apiService.getCities(sessionId!!, email, "PATIENT")
            .enqueue(object : Callback<GetCitiesResponse> {
                override fun onFailure(call: Call<GetCitiesResponse>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.country_progress_bar).visibility = View.GONE
                    toast(this@ChooseCountryActivity, "Something went wrong")
                }

                override fun onResponse(
                    call: Call<GetCitiesResponse>,
                    response: Response<GetCitiesResponse>
                ) {
                    findViewById<ProgressBar>(R.id.country_progress_bar).visibility = View.GONE
                    // A non-2xx status or a null body leaves the list without an adapter and shows
                    // no message, although the progress bar is already hidden.
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            countryList!!.addAll((response.body()!!).data.keys)
                            // Kept in the companion so that it outlives this instance and
                            // ChooseCityActivity can read it; each successful response overwrites
                            // it.
                            cityData = (response.body()!!).data
                            // The adapter reports the chosen country and city as strings, and both
                            // go straight into the doctor screen's extras next to the speciality
                            // id.
                            chooseCountryExpandableListViewAdapter =
                                ChooseCountryExpandableListViewAdapter(
                                    this@ChooseCountryActivity, countryList!!, cityData!!
                                ) { country_name: String, city_name: String ->
                                    val intent =
                                        Intent(
                                            this@ChooseCountryActivity,
                                            ChooseDoctorActivity::class.java
                                        )
                                    intent.putExtra("speciality", speciality_option_id)
                                    intent.putExtra("country", country_name)
                                    intent.putExtra("city", city_name)
                                    startActivity(intent)
                                }

                            findViewById<ExpandableListView>(R.id.choose_country_expandable_list_view).setAdapter(
                                chooseCountryExpandableListViewAdapter
                            )
                        }
                    }
                }
            })
    }

    companion object {
        /**
         * Process-wide state that stays null until the first successful getCities response;
         * readers use !! and throw while it is null.
         */
        var cityData: Map<String, List<CityData>>? = null
    }
}
