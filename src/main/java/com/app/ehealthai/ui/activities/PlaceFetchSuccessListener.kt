/*
 * Handles a successful place-details fetch started by PlaceItemClickListener. It shows the full
 * address and splits it on commas. It then writes the coordinates and the spinner's selected
 * speciality onto the listener's FindDoctorMapActivity and calls FindDoctors. The activity is
 * reached only through clickListener.activity, and latplace and lngplace must be set before
 * FindDoctors reads them.
 */
package com.app.ehealthai.ui.activities

import com.app.ehealthai.R
import com.app.ehealthai.utils.toast
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.toptoche.searchablespinnerlibrary.SearchableSpinner

internal class PlaceFetchSuccessListener(private val clickListener: PlaceItemClickListener) : OnSuccessListener<FetchPlaceResponse> {
    override fun onSuccess(response: FetchPlaceResponse) {
        val place = response.place
        clickListener.activity.toast(place.address!!)
        // The address field is requested by PlaceItemClickListener, and a null address throws here
        // inside the asynchronous callback.
        val addressParts = place.address!!.split(",")
        // Locality and country parts, picked by the number of address parts
        val locality: String
        val country: String
        // For example, "a, b, c" gives parts 0 and 2, and "a, b, c, d" gives parts 1 and 3.
        if (addressParts.size == 3) {
            locality = addressParts[0]
            country = addressParts[2]
        } else if (addressParts.size == 4) {
            locality = addressParts[1]
            country = addressParts[3]
        } else if (addressParts.size == 5) {
            locality = addressParts[2]
            country = addressParts[4]
        }

        val latlng = place.latLng
        clickListener.activity.latplace = latlng!!.latitude.toString()
        clickListener.activity.lngplace = latlng.longitude.toString()
        clickListener.activity.speciality = clickListener.activity.findViewById<SearchableSpinner>(R.id.sptext).selectedItem.toString()
        // After the coordinates, it passes the fixed arguments "100" and three empty strings.
        clickListener.activity.FindDoctors(clickListener.activity.latplace, clickListener.activity.lngplace, "100", "", "", "")

    }
}
