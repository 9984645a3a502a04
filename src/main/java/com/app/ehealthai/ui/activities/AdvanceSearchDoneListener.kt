package com.app.ehealthai.ui.activities

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.PopupWindow
import com.app.ehealthai.utils.toast
import com.google.android.gms.location.LocationServices
import com.toptoche.searchablespinnerlibrary.SearchableSpinner
import kotlin.jvm.internal.Ref

/**
 * Search button of the advance-search popup: searches the map for the chosen speciality and doctor
 * name, around the device's position when "near me" is ticked, else around the place picked in
 * the location box ("0.0", "0.0" when the box is empty), then closes the popup.
 */
internal class AdvanceSearchDoneListener(
    private val listener: AdvanceSearchClickListener,
    private val spinner: SearchableSpinner,
    private val docname: EditText,
    private val location: AutoCompleteTextView,
    private val nearme: CheckBox,
    private val lat: Ref.ObjectRef<String>,
    private val lng: Ref.ObjectRef<String>,
    private val popupWindow: PopupWindow
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val activity = listener.activity
        // Until the speciality list has loaded, the map's own speciality stays.
        if (spinner.selectedItem != null) {
            activity.speciality = spinner.selectedItem.toString()
        }
        if (nearme.isChecked) {
            LocationServices.getFusedLocationProviderClient(activity).lastLocation
                .addOnSuccessListener(activity) { here ->
                    if (here == null) {
                        activity.toast("Current Location Not found")
                    } else {
                        search(here.latitude.toString(), here.longitude.toString())
                    }
                }
        } else if (location.text.isEmpty()) {
            search("0.0", "0.0")
        } else {
            search(lat.element, lng.element)
        }
    }

    private fun search(latitude: String, longitude: String) {
        listener.activity.latplace = latitude
        listener.activity.lngplace = longitude
        listener.activity.FindDoctors(latitude, longitude, "100", "", "", docname.text.toString())
        popupWindow.dismiss()
    }
}
