/*
 * Opens a location-filter popup with country, city and distance spinners, then requests the
 * country and city lists for the signed-in patient. The Ref.ObjectRef holders made here start
 * empty and are passed to CitiesCallback, which fills them and binds the country and city adapters
 * when the response arrives. ChangeLocationDoneListener gets only the three spinners and reads
 * their selected items when Done is pressed. The close button dismisses the popup through
 * DismissPopupClickListener. This popup is not made focusable, unlike the advanced-search one.
 */
package com.app.ehealthai.ui.activities

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.Spinner

import com.app.ehealthai.R
import com.app.ehealthai.models.responses.CityData
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs

import kotlin.jvm.internal.Ref

internal class ChangeLocationClickListener(internal val activity: FindDoctorMapActivity) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        // Refs let CitiesCallback replace whole values, such as swapping in the response's
        // country-to-city map, and still share them with this click's listeners.
        val countrylist = Ref.ObjectRef<ArrayList<String>>()
        countrylist.element = ArrayList()
        val countrycity = Ref.ObjectRef<Map<String, List<CityData>>>()
        countrycity.element = HashMap<String, List<CityData>>()
        val dialogCityListArray = Ref.ObjectRef<ArrayList<String>>()
        dialogCityListArray.element = ArrayList()
        val countryDataAdapter = Ref.ObjectRef<ArrayAdapter<String>?>()
        countryDataAdapter.element = null
        val cityDataAdapter = Ref.ObjectRef<ArrayAdapter<String>?>()
        cityDataAdapter.element = null
        // Filled by the callback with city title to option_id.
        val dialogcitydataid = Ref.ObjectRef<HashMap<String, String>>()
        dialogcitydataid.element = HashMap()
        val popupWindowView =
            (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                R.layout.custom_layout_changeloc,
                null
            )
        val popupWindow = PopupWindow(
            popupWindowView,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // View elevation is only available from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.elevation = 5.0f
        }
        val ibclose = popupWindowView.findViewById<ImageButton>(R.id.ib_close)
        val progressBar = popupWindowView.findViewById<ProgressBar>(com.app.ehealthai.patient.R.id.find_progress)
        val dialogFilterCountrySpinner =
            popupWindowView.findViewById<Spinner>(com.app.ehealthai.patient.R.id.find_doctor_country_spinner)
        val dialogFilterCitySpinner = popupWindowView.findViewById<Spinner>(com.app.ehealthai.patient.R.id.city_spinner)
        val distanceSpinner = popupWindowView.findViewById<Spinner>(R.id.distance_spinner)
        val done = popupWindowView.findViewById<Button>(R.id.done_btn)
        ibclose.setOnClickListener(DismissPopupClickListener(popupWindow))
        done.setOnClickListener(
            ChangeLocationDoneListener(
                this,
                dialogFilterCountrySpinner,
                dialogFilterCitySpinner,
                distanceSpinner,
                popupWindow))
        // Shown before the request, so the spinners are empty until the response is handled.
        popupWindow.showAtLocation(activity.mLayout, Gravity.CENTER, 0, 0)
        // Throws after the popup is visible if no user or session id is stored.
        val userData =
            SharedPrefs.getUserData(activity) ?: throw NullPointerException()
        val sessionid = SharedPrefs.getString(activity, "sessionid") ?: throw NullPointerException()

        val email = userData.email.toString()

        val mAPIService = ApiUtils.getAPIService(activity)
        // Sends the session id, the user's email and the fixed role "PATIENT".
        val repos = mAPIService.getCities(
            sessionid,
            email,
            "PATIENT"
        )
        repos.enqueue(
            CitiesCallback(
                this,
                progressBar,
                countrylist,
                countrycity,
                dialogcitydataid,
                countryDataAdapter,
                dialogFilterCountrySpinner,
                dialogFilterCitySpinner,
                dialogCityListArray,
                cityDataAdapter))
    }

}
