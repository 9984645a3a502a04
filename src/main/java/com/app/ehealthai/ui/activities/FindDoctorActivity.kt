/*
 * Lets a patient pick a country, city and speciality, then opens ChooseDoctorActivity with that
 * choice. init shows a progress bar, hides the form and starts two independent Retrofit calls.
 * getCities clears the progress bar when it answers and reveals the form only on a non-empty
 * result, while getSpecialities fills its own spinner whenever it returns. Both calls need the
 * stored user data and session id to exist already. Lookup maps filled by the callbacks turn the
 * titles shown in the spinners back into option ids, while the country is passed on as its title.
 */
package com.app.ehealthai.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import com.app.ehealthai.R
import com.app.ehealthai.models.responses.CityData
import com.app.ehealthai.models.responses.GetCitiesResponse
import com.app.ehealthai.models.responses.GetSpecialityResponse
import com.app.ehealthai.models.responses.UserData
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FindDoctorActivity : AppCompatActivity() {

    /**
     * Adapter for the country spinner, built from countriesList when getCities succeeds.
     */
    var dataAdapter:ArrayAdapter<String>? = null
    /**
     * Adapter for the city spinner; a new one replaces it on every country selection.
     */
    var cityDataAdapter : ArrayAdapter<String>? = null
    var specialityAdapter : ArrayAdapter<String>? = null

    /**
     * Speciality title to option id. The button handler reads from it, so every title shown in the
     * speciality spinner must be a key here.
     */
    var specialityMap : HashMap<String,String> = hashMapOf()

    /**
     * Backs the speciality adapter; cleared and refilled together with specialityMap.
     */
    var specialityList : ArrayList<String> = arrayListOf()
    var countriesList : ArrayList<String> = arrayListOf()
    /**
     * Country name to its cities, holding the response's own map. It stays empty until getCities
     * succeeds, and a country missing from it yields an empty city list.
     */
    var countryCityMap : Map<String,List<CityData>> = hashMapOf()
    /**
     * Titles shown in the city spinner for the selected country, emptied before each refill.
     */
    var citiesList : ArrayList<String> = arrayListOf()
    /**
     * City title to option id across all countries. It is keyed by title alone, so when two
     * countries list the same title, the entry put last wins and is the id sent for either.
     */
    var cityMap : HashMap<String,String> = hashMapOf()
    var cityMapId : HashMap<String,String> = hashMapOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_doctor)
        init()

    }

    /**
     * The form stays hidden until getCities succeeds, so the button cannot be pressed before
     * countries and cities exist, though specialities may still be in flight.
     */
    fun init(){
        findViewById<ProgressBar>(R.id.find_progress).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.find_doctor_layout).visibility = View.GONE
        // Both calls are asynchronous and may complete in either order; neither waits on the
        // other.
        getSpecialities()
        getCities()

        findViewById<ImageView>(R.id.find_doctor_back_btn).setOnClickListener {
            onBackPressed()
        }

        findViewById<Button>(R.id.find_now_btn).setOnClickListener {
            // The button does nothing while either spinner shows the "City" or "Speciality" entry,
            // or has no entries (its list failed to load). Otherwise both selected titles must be
            // keys of cityMap and specialityMap, because getValue throws when a key is absent.
            if((findViewById<Spinner>(R.id.city_spinner).selectedItem ?: "City") != "City" && (findViewById<Spinner>(R.id.speciality_spinner).selectedItem ?: "Speciality") != "Speciality") {
                val cityId: String = cityMap.getValue(findViewById<Spinner>(R.id.city_spinner).selectedItem.toString())
                val specialityId: String =
                    specialityMap.getValue(findViewById<Spinner>(R.id.speciality_spinner).selectedItem.toString())
                // Country goes through as the spinner's title, not as an id like city and
                // speciality.
                findDoctors(
                    specialityId,
                    findViewById<Spinner>(R.id.find_doctor_country_spinner).selectedItem.toString(),
                    cityId
                )
            }
        }


    }

    /**
     * Fetches the speciality list for the patient account. It throws NullPointerException before
     * sending anything if no user data or session id is stored, because of the !! on both.
     */
    fun getSpecialities() {
        val userData: UserData? = SharedPrefs.getUserData(this)
        val sessionId: String? = SharedPrefs.getString(this, "sessionid")
        val patientEmail: String = userData!!.email.toString()
        val apiService = ApiUtils.getAPIService(this)
        apiService.getSpecialities(sessionId!!, patientEmail, "PATIENT")
            .enqueue(object : Callback<GetSpecialityResponse> {
                override fun onResponse(call: Call<GetSpecialityResponse>, response: Response<GetSpecialityResponse>) {

                    try {
                        // A failed status, a missing body, or null or empty data leaves the
                        // previous spinner contents untouched and only shows a toast.
                        if (response.isSuccessful && response.body() != null && response.body()!!.data != null && response.body()!!.data.isNotEmpty()) {
                            // Clearing first keeps a repeated call from duplicating entries. A
                            // title repeated within one response appears twice in the list but
                            // maps to its last option id.
                            specialityList.clear()
                            specialityMap.clear()
                            for(specialityData in response.body()!!.data){
                                specialityList.add(specialityData.title)
                                specialityMap.put(specialityData.title,specialityData.option_id)
                            }
                            // The spinner shows server titles only; the button handler turns the
                            // selected title back into its id through specialityMap.
                            specialityAdapter = ArrayAdapter(this@FindDoctorActivity, android.R.layout.simple_spinner_item, specialityList)
                            specialityAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            findViewById<Spinner>(R.id.speciality_spinner).adapter = specialityAdapter
                        } else {
                            toast(this@FindDoctorActivity,"Something went wrong. Couldn't get countries list.")
                        }
                    } catch (e: Exception) {
                        toast(this@FindDoctorActivity,"Error: Try again")
                    }
                }

                // Network or conversion failure leaves the speciality spinner without an adapter,
                // so the button does nothing.
                override fun onFailure(call: Call<GetSpecialityResponse>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.speciality_progress_bar).visibility = View.GONE
                    toast(this@FindDoctorActivity,"Something went wrong")
                }
            })
    }

    /**
     * Fetches countries and their cities in one response keyed by country name, with the same
     * stored-credential preconditions as getSpecialities.
     */
    fun getCities() {
        val userData: UserData? = SharedPrefs.getUserData(this)
        val sessionId: String? = SharedPrefs.getString(this, "sessionid")
        val patientEmail: String = userData!!.email.toString()
        val apiService = ApiUtils.getAPIService(this)
        apiService.getCities(sessionId!!, patientEmail, "PATIENT")
            .enqueue(object : Callback<GetCitiesResponse> {
                override fun onResponse(call: Call<GetCitiesResponse>, response: Response<GetCitiesResponse>) {
                    // Hidden before any checks, so the progress bar clears on success, error
                    // status and exceptions alike.
                    findViewById<ProgressBar>(R.id.find_progress).visibility = View.GONE
                    try {
                        if (response.isSuccessful && response.body() != null && response.body()!!.data != null && response.body()!!.data.isNotEmpty()) {
                            countriesList.clear()
                            // Country order follows the key order of the deserialized map.
                            countriesList.addAll(response.body()!!.data.keys)
                            countryCityMap = response.body()!!.data

                            // Map every city title of every country to its option id
                            for(i in 0 until countriesList.size) {
                                val countryName: String = countriesList[i]
                                for(j in 0 until response.body()!!.data[countryName]!!.size) {
                                    cityMap.put(response.body()!!.data[countryName]!![j].title, response.body()!!.data[countryName]!![j].option_id)
                                }
                            }

                            dataAdapter = ArrayAdapter(this@FindDoctorActivity, android.R.layout.simple_spinner_item, countriesList)
                            dataAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            findViewById<Spinner>(R.id.find_doctor_country_spinner).adapter = dataAdapter


                            // Set after the adapter, so it also handles the selection the spinner
                            // reports once its adapter is in place. That fills the city spinner
                            // for the first country without a tap.
                            findViewById<Spinner>(R.id.find_doctor_country_spinner)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                                override fun onItemSelected(
                                    parent: AdapterView<*>?,
                                    view: View?,
                                    position: Int,
                                    id: Long
                                ) {
                                    // Enabled on every selection, whichever branch follows.
                                    findViewById<Spinner>(R.id.city_spinner).isEnabled = true
                                    // Example: with data {A: [x, y]}, picking A gives the city
                                    // list [x, y]. A name absent from countryCityMap gives an
                                    // empty list, so the button ignores the city.
                                    if(countryCityMap.containsKey(findViewById<Spinner>(R.id.find_doctor_country_spinner).selectedItem.toString())){
                                        val citiesData: List<CityData> = countryCityMap[findViewById<Spinner>(R.id.find_doctor_country_spinner).selectedItem.toString()]!!
                                        citiesList.clear()
                                        for(i in citiesData.indices){
                                            citiesList.add(citiesData[i].title)
                                        }
                                        // A new adapter per selection rather than notifying the
                                        // old one, so the spinner starts again at the first city
                                        // of the new country.
                                        cityDataAdapter = ArrayAdapter(this@FindDoctorActivity, android.R.layout.simple_spinner_item, citiesList)
                                        cityDataAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                        findViewById<Spinner>(R.id.city_spinner).adapter = cityDataAdapter
                                    }else{
                                        citiesList.clear()
                                        cityDataAdapter = ArrayAdapter(this@FindDoctorActivity, android.R.layout.simple_spinner_item, citiesList)
                                        cityDataAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                        findViewById<Spinner>(R.id.city_spinner).adapter = cityDataAdapter
                                    }
                                }

                                override fun onNothingSelected(parent: AdapterView<*>?) {

                                }

                            }

                            // Only reached when the whole success branch ran, so an error status
                            // or exception leaves the form hidden with the progress bar gone.
                            findViewById<RelativeLayout>(R.id.find_doctor_layout).visibility = View.VISIBLE

                        } else {
                            toast(this@FindDoctorActivity,"Something went wrong. Couldn't get countries list.")
                        }
                    } catch (e: Exception) {
                        toast(this@FindDoctorActivity,"Error: Try again")
                    }
                }

                // On failure the form stays hidden, leaving only the back button usable.
                override fun onFailure(call: Call<GetCitiesResponse>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.find_progress).visibility = View.GONE
                    toast(this@FindDoctorActivity,"Something went wrong. Couldn't get countries list.")
                }
            })
    }

    /**
     * Starts ChooseDoctorActivity on top of this one without calling finish, so going back returns
     * to this form.
     */
    fun findDoctors(speciality : String, country : String, city : String){
        val intent = Intent(this,ChooseDoctorActivity::class.java)

        intent.putExtra("speciality",speciality)
        intent.putExtra("country",country)
        intent.putExtra("city",city)

        startActivity(intent)

    }
}
