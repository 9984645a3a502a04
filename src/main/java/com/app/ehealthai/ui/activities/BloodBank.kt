/*
 * Runs the blood bank screen, with two tabs: one searches for required blood and one submits a
 * blood donation form. Each tab sends a request through the API service with the stored session
 * id, email and the role "PATIENT". Both tabs show their results in the same heading text (avtxt)
 * and list (brlisting). getCities is started from onCreate and fills the two city spinners that
 * both searches read. patientid is set once in onCreate and sent by both searches.
 * istakenanyliquid is toggled by the yes/no buttons and turned into "Yes" or "No" only when the
 * donation form is submitted.
 */
package com.app.ehealthai.ui.activities

import android.app.DatePickerDialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.ehealthai.R
import com.app.ehealthai.adapters.recyclerViewAdapters.BloodBankResponseAdapter
import com.app.ehealthai.models.responses.BloodResponse
import com.app.ehealthai.models.responses.CityData
import com.app.ehealthai.models.responses.GetCitiesResponse
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric
import java.util.Calendar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps the screen's state in fields so the asynchronous callbacks and the click handlers set up
 * in onCreate can share it.
 */
class BloodBank : AppCompatActivity() {
    /**
     * Holds "Select a country" as its first entry, followed by the country names from the server
     * map; it backs dataAdapter.
     */
    var countriesList = ArrayList<String>()
    /**
     * Replaced as a whole by the server's map in getCities; keyed by country name, and the city
     * lookups here use the key "Pakistan".
     */
    var countryCityMap: Map<String, List<CityData>> = HashMap()
    /**
     * Holds the city titles of one country in server order; a single list backs the adapter used
     * by both city spinners.
     */
    var citiesList = ArrayList<String>()
    /**
     * The same adapter instance is set on location_spn and location_spn2, so both spinners always
     * list the same cities at the same positions.
     */
    var cityDataAdapter: ArrayAdapter<String>? = null
    var dataAdapter: ArrayAdapter<String>? = null
    /**
     * The stored user's id as a string; it is sent as the first argument of both search requests.
     */
    var patientid: String = ""
    /**
     * Replaced by a new adapter after every successful search, so the list only ever shows the
     * latest response.
     */
    var bloodbankRecyclerViewAdapter: BloodBankResponseAdapter? =null
    /**
     * Set to "Yes" or "No" from istakenanyliquid just before the donation request is built.
     */
    var istakenanyliquidyesno: String = ""
    /**
     * Starts as true, so a donation form sent without tapping either button reports "Yes".
     */
    var istakenanyliquid: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_bloodbank)

        // The !! throws if no user is stored, so this screen requires a logged-in user before it
        // opens.
        val userdata = SharedPrefs.getUserData(this)!!

        // Read only once here, so later changes to the stored user do not reach the requests until
        // the screen is recreated.
        patientid = userdata.id.toString()


        findViewById<ImageView>(R.id.blb_back_btn).setOnClickListener {
            onBackPressed()
        }




        // One list view serves both tabs; whichever search finished last decides what it shows.
        val brlisting = findViewById<RecyclerView>(R.id.brlisting)
        val linearLayoutManager = LinearLayoutManager(this@BloodBank)
        brlisting.layoutManager = linearLayoutManager
        // Fills the city spinners location_spn and location_spn2; until then (or if it fails) the
        // search handlers send an empty city, which the server refuses.
        getCities()


        // Switches to the requirement tab by highlighting its button and showing its form, and
        // hides the old heading and result list so a previous result is not left under the form.
        findViewById<Button>(R.id.br_btn).setOnClickListener {
            findViewById<Button>(R.id.br_btn).setBackgroundResource(R.color.colorPrimary)
            findViewById<Button>(R.id.bd_btn).setBackgroundResource(R.color.white)
            findViewById<LinearLayout>(R.id.blooddonationlayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.bloodrequirementlayout).visibility = View.VISIBLE
            findViewById<Button>(R.id.br_btn).setTextColor(resources.getColor(R.color.white))
            findViewById<Button>(R.id.bd_btn).setTextColor(resources.getColor(R.color.black))
            findViewById<TextView>(R.id.avtxt).visibility = View.GONE
            findViewById<RecyclerView>(R.id.brlisting).visibility = View.GONE



        }
        // Mirror of the requirement tab handler: shows the donation form and hides the heading and
        // result list in the same way.
        findViewById<Button>(R.id.bd_btn).setOnClickListener {
            findViewById<Button>(R.id.bd_btn).setBackgroundResource(R.color.colorPrimary)
            findViewById<Button>(R.id.br_btn).setBackgroundResource(R.color.white)
            findViewById<LinearLayout>(R.id.blooddonationlayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.bloodrequirementlayout).visibility = View.GONE
            findViewById<Button>(R.id.br_btn).setTextColor(resources.getColor(R.color.black))
            findViewById<Button>(R.id.bd_btn).setTextColor(resources.getColor(R.color.white))
            findViewById<TextView>(R.id.avtxt).visibility = View.GONE
            findViewById<RecyclerView>(R.id.brlisting).visibility = View.GONE

        }



        // Opens a date picker on tap; the chosen date is written into ed_ld by
        // opendatepickerdialog.
        findViewById<EditText>(R.id.ed_ld).setOnClickListener {
            opendatepickerdialog()
        }




        // Marks the answer as yes and highlights this button while greying the other one; hytn
        // does the reverse.
        findViewById<Button>(R.id.hyty).setOnClickListener {
            istakenanyliquid = true
            findViewById<Button>(R.id.hyty).setTextColor(resources.getColor(R.color.white))
            findViewById<Button>(R.id.hyty).setBackgroundColor(resources.getColor(R.color.colorPrimary))
            findViewById<Button>(R.id.hytn).setTextColor(resources.getColor(R.color.white))
            findViewById<Button>(R.id.hytn).setBackgroundColor(resources.getColor(R.color.app_dark_grey))
        }
        // Marks the answer as no; the donation submit reads this flag only when it is tapped.
        findViewById<Button>(R.id.hytn).setOnClickListener {
            istakenanyliquid = false
            findViewById<Button>(R.id.hytn).setTextColor(resources.getColor(R.color.white))
            findViewById<Button>(R.id.hytn).setBackgroundColor(resources.getColor(R.color.colorPrimary))
            findViewById<Button>(R.id.hyty).setTextColor(resources.getColor(R.color.white))
            findViewById<Button>(R.id.hyty).setBackgroundColor(resources.getColor(R.color.app_dark_grey))
        }


        // Sends a blood requirement search built from the current form values. The city falls back
        // to "" when location_spn has no item, for example when no cities were loaded.
        findViewById<Button>(R.id.searchbtnn).setOnClickListener {
            // The user data and session id are read again on each tap; the !! on sessionid throws
            // if no session id is stored.
            val userdata = SharedPrefs.getUserData(this)!!
            val sessionid = SharedPrefs.getString(this, "sessionid")
            val email = userdata.email.toString()
            findViewById<ProgressBar>(R.id.br_progress_bar).visibility = View.VISIBLE
            val apiService = ApiUtils.getAPIService(this)
            // The arguments are sent in this order: patient id, city, blood group, the
            // location_bllodrequired choice, the patient details text, session id, email and role.
            apiService.searchbloodrequirement(
                patientid,
                findViewById<Spinner>(R.id.location_spn).selectedItem?.toString() ?: "",
                findViewById<Spinner>(R.id.bloodgroup_spn).selectedItem.toString(),
                findViewById<Spinner>(R.id.location_bllodrequired).selectedItem.toString(),
                findViewById<EditText>(R.id.patientdetails).text.toString(),
                sessionid!!,
                email,
                "PATIENT"
            )
                .enqueue(object : Callback<BloodResponse> {
                    // On a network or parsing failure, the throwable's text is shown in a toast
                    // and the spinner is hidden, while the form stays visible.
                    override fun onFailure(call: Call<BloodResponse>, t: Throwable) {
                        toast(
                            this@BloodBank,
                            "Something went wrong." + t.toString()
                        )
                        findViewById<ProgressBar>(R.id.br_progress_bar).visibility = View.GONE
                    }

                    override fun onResponse(
                        call: Call<BloodResponse>,
                        response: Response<BloodResponse>
                    ) {
                        // The progress bar is hidden before the body is inspected, so it goes away
                        // whatever the response holds.
                        findViewById<ProgressBar>(R.id.br_progress_bar).visibility =
                            View.GONE
                        try {
                            // A non-2xx status or an empty body leaves the form on screen with no
                            // message.
                            if (response.isSuccessful && response.body() != null) {
                                // On success the form is hidden and the results are shown in its
                                // place; the br_btn tab button brings the form back.
                                findViewById<LinearLayout>(R.id.bloodrequirementlayout).visibility=View.GONE
                                findViewById<TextView>(R.id.avtxt).visibility = View.VISIBLE
                                findViewById<RecyclerView>(R.id.brlisting).visibility = View.VISIBLE

                                // An empty data list still replaces the adapter, so the list is
                                // cleared and the heading says nothing was found.
                                if (response.body()!!.data.size < 1) {
                                    findViewById<TextView>(R.id.avtxt).text = "Required Blood Not found"
                                } else {
                                    findViewById<TextView>(R.id.avtxt).setText(R.string.blood_available_banks)
                                }


                                // The blood group is read from the spinner again when the response
                                // arrives, so a change made while waiting is what the adapter
                                // receives.
                                bloodbankRecyclerViewAdapter =
                                    BloodBankResponseAdapter(this@BloodBank, response.body()!!.data ,findViewById<Spinner>(R.id.bloodgroup_spn).selectedItem.toString())
                                findViewById<RecyclerView>(R.id.brlisting).adapter = bloodbankRecyclerViewAdapter


                            }
                        } catch (e: Exception) {

                        }
                    }
                })

        }






                    // Submits the donation form. Every field is read at tap time, and the spinners
                    // other than location_spn2 are not null-checked.
                    findViewById<Button>(R.id.searchbtnn2).setOnClickListener {
                        // Turns the yes/no flag into the text the server receives.
                        if (istakenanyliquid){
                            istakenanyliquidyesno="Yes"
                        }else{
                            istakenanyliquidyesno="No"
                        }
                        val userdata = SharedPrefs.getUserData(this)!!
                        val sessionid = SharedPrefs.getString(this, "sessionid")
                        val email = userdata.email.toString()
                        findViewById<ProgressBar>(R.id.br_progress_bar).visibility = View.VISIBLE
                        val apiService = ApiUtils.getAPIService(this)
                        // The arguments are sent in this order: patient id, the four text fields
                        // ed_rno, ed_dno, ed_ld (the date) and ed_nod, the liquid answer, the
                        // three spinners location_hof, lsm and sufferfrom, city, blood group,
                        // session id, email and role.
                        apiService.donatebloodrequirement(
                            patientid,
                            findViewById<EditText>(R.id.ed_rno).text.toString(),
                            findViewById<EditText>(R.id.ed_dno).text.toString(),
                            findViewById<EditText>(R.id.ed_ld).text.toString(),
                            findViewById<EditText>(R.id.ed_nod).text.toString(),
                            istakenanyliquidyesno,
                            findViewById<Spinner>(R.id.location_hof).selectedItem.toString(),
                            findViewById<Spinner>(R.id.lsm).selectedItem.toString(),
                            findViewById<Spinner>(R.id.sufferfrom).selectedItem.toString(),
                            findViewById<Spinner>(R.id.location_spn2).selectedItem?.toString() ?: "",
                            findViewById<Spinner>(R.id.bloodgroup_spn2).selectedItem.toString(),
                            sessionid!!,
                            email,
                            "PATIENT"
                        )
                            .enqueue(object : Callback<BloodResponse> {
                                // Same failure handling as the requirement search: a toast with
                                // the error text, and the progress bar is hidden.
                                override fun onFailure(call: Call<BloodResponse>, t: Throwable) {
                                    toast(
                                        this@BloodBank,
                                        "Something went wrong." + t.toString()
                                    )
                                    findViewById<ProgressBar>(R.id.br_progress_bar).visibility = View.GONE
                                }

                                override fun onResponse(
                                    call: Call<BloodResponse>,
                                    response: Response<BloodResponse>
                                ) {
                                    findViewById<ProgressBar>(R.id.br_progress_bar).visibility =
                                        View.GONE
                                    try {
                                        if (response.isSuccessful && response.body() != null) {
                                            // The heading depends on the size of the result, for
                                            // example 0 banks gives "No blood bank found" and 1 or
                                            // more gives the donation prompt.
                                            if (response.body()!!.data.size < 1) {
                                                findViewById<TextView>(R.id.avtxt).text = "No blood bank found"
                                            } else {
                                                findViewById<TextView>(R.id.avtxt).text =
                                                    "You can donate your blood in following blood banks"
                                            }
                                            // Hides the donation form so the heading and list take
                                            // its place; the bd_btn tab button restores the form.
                                            findViewById<LinearLayout>(R.id.blooddonationlayout).visibility=View.GONE
                                            findViewById<TextView>(R.id.avtxt).visibility = View.VISIBLE
                                            findViewById<RecyclerView>(R.id.brlisting).visibility = View.VISIBLE
                                            // Passes the blood group from the donation tab's own
                                            // spinner (bloodgroup_spn2), not the search tab's.
                                            bloodbankRecyclerViewAdapter =
                                                BloodBankResponseAdapter(this@BloodBank, response.body()!!.data,findViewById<Spinner>(R.id.bloodgroup_spn2).selectedItem.toString())
                                            findViewById<RecyclerView>(R.id.brlisting).adapter = bloodbankRecyclerViewAdapter
                                        }
                                    } catch (e: Exception) {

                                    }
                                }
                            })

                    }





        }

    /**
     * Shows a date picker that opens on today's date and writes the picked date into ed_ld.
     */
    fun opendatepickerdialog() {
        // Calendar.getInstance() returns a calendar set to the current time in the default time
        // zone and locale.
        val mcurrentDate = Calendar.getInstance()!!
        val mYear: Int = mcurrentDate.get(Calendar.YEAR)
        val mMonth: Int = mcurrentDate.get(Calendar.MONTH)
        val mDay: Int = mcurrentDate.get(Calendar.DAY_OF_MONTH)
        val mDatePicker: DatePickerDialog


        // Calendar months start at 0, so the listener adds 1. Month index 0 with day 7 is written
        // as "-1-7", with no zero padding.
        mDatePicker = DatePickerDialog(
            this,
            DatePickerDialog.OnDateSetListener { datePicker, selectedyear, selectedmonth, selectedday -> findViewById<EditText>(
                R.id.ed_ld).setText("$selectedyear-${selectedmonth + 1}-$selectedday") },
            mYear,
            mMonth,
            mDay
        )

        // The dialog is not kept in a field; each tap on ed_ld builds and shows a new one.
        mDatePicker.show()

    }

    /**
     * Loads the country-to-city map and fills both city spinners from it, then tries to preselect
     * the stored user's city in each.
     */
    fun getCities() {

        val userdata = SharedPrefs.getUserData(this)!!
        val sessionid = SharedPrefs.getString(this, "sessionid")
        val email = userdata.email.toString()
        findViewById<ProgressBar>(R.id.br_progress_bar).visibility = View.VISIBLE
        val apiService = ApiUtils.getAPIService(this)
        // The !! throws at once if no session id is stored, before any request is sent.
        apiService.getCities(sessionid!!, email, "PATIENT").enqueue(object : Callback<GetCitiesResponse> {
            override fun onFailure(call: Call<GetCitiesResponse>, t: Throwable) {
                toast(this@BloodBank, "Something went wrong. Couldn't get countries list.")
                findViewById<ProgressBar>(R.id.br_progress_bar).visibility = View.GONE
            }

            override fun onResponse(
                call: Call<GetCitiesResponse>,
                response: Response<GetCitiesResponse>
            ) {
                findViewById<ProgressBar>(R.id.br_progress_bar).visibility = View.GONE
                try {
                    // Only a successful response whose data map is not null and not empty fills
                    // the spinners; every other case falls through to the toast below.
                    if (response.isSuccessful && response.body() != null) {
                        if (response.body()!!.data != null && response.body()!!.data!!.isNotEmpty()) {
                            // Rebuilt from scratch on each load. A map with the keys "Pakistan"
                            // and "India" gives the list ["Select a country", "Pakistan", "India"]
                            // in the map's key order.
                            countriesList.clear()
                            countriesList.add("Select a country")
                            countriesList.addAll(response.body()!!.data!!.keys)
                            // The whole server map is kept for the city lookups below.
                            countryCityMap = response.body()!!.data!!
                            // Maps each country name to the first country_code seen for it;
                            // entries missing a name or a code are skipped.
                            val countriescodelist =
                                kotlin.collections.HashMap<String, String>()

                            for (item in response.body()!!.data!!.values) {
                                for (i in 0 until item.size) {
                                    if (!countriescodelist.containsKey(item[i].country)) {
                                        item[i].country?.let {
                                            item[i].country_code?.let { it1 ->
                                                countriescodelist.put(
                                                    it,
                                                    it1
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                            // Wraps countriesList with the platform's plain spinner item layouts.
                            dataAdapter = ArrayAdapter(
                                this@BloodBank,
                                android.R.layout.simple_spinner_item,
                                countriesList
                            )
                            dataAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

                            for (item in response.body()!!.data!!.values) {
                                for (i in 0 until item.size) {
                                    if (!countriescodelist.containsKey(item[i].country)) {
                                        item[i].country?.let {
                                            item[i].country_code?.let { it1 ->
                                                countriescodelist.put(
                                                    it,
                                                    it1
                                                )
                                            }
                                        }
                                    }
                                }
                            }

                            // Enables both city spinners once data has arrived, even if the city
                            // list below ends up empty.
                            findViewById<Spinner>(R.id.location_spn).isEnabled = true
                            findViewById<Spinner>(R.id.location_spn2).isEnabled = true
                            // Both city spinners list the cities of Pakistan when available
                            if (countryCityMap.containsKey("Pakistan")) {
                                val cities = countryCityMap["Pakistan"]
                                citiesList.clear()
                                // Copies the city titles in server order, so the spinner positions
                                // match the order of the list for "Pakistan".
                                for (i in 0 until cities!!.size) {
                                    citiesList.add(cities[i].title!!)
                                }
                                cityDataAdapter = ArrayAdapter(
                                    this@BloodBank,
                                    android.R.layout.simple_spinner_item,
                                    citiesList
                                )
                                cityDataAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                findViewById<Spinner>(R.id.location_spn).adapter = cityDataAdapter
                                findViewById<Spinner>(R.id.location_spn2).adapter = cityDataAdapter
                            } else {
                                // With no "Pakistan" entry, both spinners get an empty adapter, so
                                // selectedItem is null and both searches send "" as the city.
                                citiesList.clear()
                                cityDataAdapter = ArrayAdapter(
                                    this@BloodBank,
                                    android.R.layout.simple_spinner_item,
                                    citiesList
                                )
                                cityDataAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                findViewById<Spinner>(R.id.location_spn).adapter = cityDataAdapter
                                findViewById<Spinner>(R.id.location_spn2).adapter = cityDataAdapter

                            }


                            // Preselects the stored user's city, whose option_id is stored, by its
                            // title. If several entries match, the last one wins; if none match,
                            // the spinner keeps its first item.
                            val userCity = countryCityMap["Pakistan"]?.find { it.option_id == userdata.city }?.title
                            // Scans every entry of location_spn and selects each one whose text
                            // equals the user's city title, so the last match is the one that
                            // stays selected.
                            for (i in 0 until findViewById<Spinner>(R.id.location_spn).adapter.count) {

                                Log.e(
                                    "City value ",
                                    findViewById<Spinner>(R.id.location_spn).adapter.getItem(i)
                                        .toString()
                                )
                                if (findViewById<Spinner>(R.id.location_spn).adapter.getItem(i)
                                        .toString() == userCity
                                ) {
                                    findViewById<Spinner>(R.id.location_spn).setSelection(i)
                                }

                            }
                            // Repeats the scan for location_spn2; because both spinners share one
                            // adapter, the same index is selected in each.
                            for (i in 0 until findViewById<Spinner>(R.id.location_spn2).adapter.count) {

                                Log.e(
                                    "City value ",
                                    findViewById<Spinner>(R.id.location_spn2).adapter.getItem(i)
                                        .toString()
                                )
                                if (findViewById<Spinner>(R.id.location_spn2).adapter.getItem(i)
                                        .toString() == userCity
                                ) {
                                    findViewById<Spinner>(R.id.location_spn2).setSelection(i)
                                }

                            }
                            // Returns early so the error toast below is shown only when the data
                            // could not be used.
                            return
                        }
                    }
                    // Reached when the status is not successful, the body is null, or the data map
                    // is null or empty.
                    toast(this@BloodBank, "Something went wrong. Couldn't get countries list.")
                } catch (e: Exception) {
                }
            }

        })

    }

    }
