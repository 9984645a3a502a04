/*
 * Builds and shows a focusable advanced-search popup with a place autocomplete field, a searchable
 * specialty spinner, a doctor-name field and a near-me checkbox. The chosen place's name, address
 * and coordinates are kept in Ref.ObjectRef holders created per click. The same holder objects go
 * to AdvanceSearchItemClickListener and AdvanceSearchDoneListener, so the done listener sees
 * whatever the item-click listener stores. The popup is shown before the specialties request is
 * sent. When the response arrives, it hides the progress bar and fills the spinner with specialty
 * titles, while the title-to-id pairs stay in a local map.
 */
package com.app.ehealthai.ui.activities

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar

import com.app.ehealthai.R
import com.app.ehealthai.models.responses.GetSpeciality
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.net.PlacesClient
import com.toptoche.searchablespinnerlibrary.SearchableSpinner

import kotlin.jvm.internal.Ref

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class AdvanceSearchClickListener(internal val activity: FindDoctorMapActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Maps specialty title to id; being a HashMap, a repeated title keeps the last id seen,
        // and the spinner lists titles in hash order rather than server order.
        val auto = HashMap<Any?, Any?>()
        val speclist = ArrayList<Any?>()
        var spinnerDataAdapter: ArrayAdapter<*>? = null
        // Shared with the item-click and done listeners, which read and update them
        val specialistlat = Ref.ObjectRef<String>()
        // Coordinates are held as strings and start at "0.0" for each new popup.
        specialistlat.element = "0.0"
        val specialistlng = Ref.ObjectRef<String>()
        specialistlng.element = "0.0"
        val specialistAddress = Ref.ObjectRef<String>()
        specialistAddress.element = ""
        val specialistName = Ref.ObjectRef<String>()
        specialistName.element = ""
        val popupWindowView =
            (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                R.layout.custom_layout_advancesearch,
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
        // A focusable popup lets the EditText and autocomplete field inside it take focus and
        // keyboard input.
        popupWindow.isFocusable = true
        popupWindow.update()
        val ibclose = popupWindowView.findViewById<ImageButton>(R.id.ib_close)
        val progressBar = popupWindowView.findViewById<ProgressBar>(R.id.adv_progress)
        val spinner = popupWindowView.findViewById<SearchableSpinner>(R.id.adv_speciality_spinner)
        spinner.setTitle("Select Item")
        spinner.setPositiveButton("Close")
        val docname = popupWindowView.findViewById<EditText>(com.app.ehealthai.patient.R.id.doctor_name)
        val location = popupWindowView.findViewById<AutoCompleteTextView>(R.id.location_ed)
        val nearme = popupWindowView.findViewById<CheckBox>(R.id.nearme_cb)
        // Places must be initialized before createClient is called; this runs again on every
        // click.
        Places.initialize(
            activity.applicationContext,
            "YOUR_PLACES_API_KEY"
        )
        // Held in a Ref so the item-click listener gets the same client the autocomplete adapter
        // uses.
        val placesClients = Ref.ObjectRef<PlacesClient>()
        placesClients.element = Places.createClient(activity)
        // The adapter is stored on the activity, and that same instance is handed to the text
        // watcher below.
        activity.mAdapter = PlaceAutoCompleteAdapter(
            activity, R.layout.simple_list_item,
            placesClients.element, activity.getLocationRestriction(), null
        )
        location.setAdapter(activity.mAdapter)
        location.onItemClickListener =
            AdvanceSearchItemClickListener(
                this,
                placesClients,
                specialistAddress,
                specialistName,
                specialistlat,
                specialistlng
            )
        location.addTextChangedListener(SearchTextWatcher(activity.mAdapter))
        val done = popupWindowView.findViewById<Button>(R.id.done_btn)
        ibclose.setOnClickListener(DismissPopupClickListener(popupWindow))
        done.setOnClickListener(AdvanceSearchDoneListener(this,spinner,docname,location,nearme, specialistlat, specialistlng, popupWindow))
        // The popup is already visible here, so a missing stored user or session id throws after
        // it appears.
        popupWindow.showAtLocation(activity.mLayout, Gravity.CENTER_HORIZONTAL, 0, 0)
        val userData =
            SharedPrefs.getUserData(activity) ?: throw NullPointerException()
        val sessionid = SharedPrefs.getString(activity, "sessionid") ?: throw NullPointerException()

        val email = userData.email.toString()
        val mAPIService = ApiUtils.getAPIService(activity)
        // The request sends the session id, the user's email and the fixed role "PATIENT".
        val repos = mAPIService.getSpecialities(
            sessionid,
            email,
            "PATIENT"
        )
        repos.enqueue(object : Callback<GetSpeciality> {
            // A network failure does nothing: the progress bar stays visible and the spinner stays
            // empty.
            override fun onFailure(call: Call<GetSpeciality>, t: Throwable) {
            }
            override fun onResponse(
                call: Call<GetSpeciality>,
                response: Response<GetSpeciality>
            ) {
                // Hidden on every response, whether or not the body is usable.
                progressBar.visibility = View.GONE;
                if (response.isSuccessful && response.body() != null) {
                    // Any exception while filling the map or adapter is swallowed, leaving the
                    // spinner as it was.
                    try {
                        for (i in 0 until response.body()!!.data.size) {
                            auto.put(
                                response.body()!!.data[i].title, response.body()!!
                                    .data[i].id
                            )
                        }
                        speclist.clear()
                        // Only titles reach the spinner.
                        speclist.addAll(auto.keys)
                        spinnerDataAdapter = ArrayAdapter(
                            activity,
                            android.R.layout.simple_spinner_item,
                            speclist
                        )
                        spinnerDataAdapter!!.setDropDownViewResource(
                            android.R.layout.simple_spinner_dropdown_item
                        )
                        spinner.adapter = spinnerDataAdapter
                    } catch (e: Exception) {
                    }
                }
            }
        })
    }

}
