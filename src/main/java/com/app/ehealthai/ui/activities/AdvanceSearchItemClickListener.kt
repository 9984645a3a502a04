/*
 * The chosen suggestion's place id is fetched with the Places client held in a ref, and a
 * successful lookup writes the four refs shared with the Search button. The lookup is
 * asynchronous, so Search pressed before it finishes still reads the earlier values.
 */
package com.app.ehealthai.ui.activities

import android.view.View
import android.widget.AdapterView
import com.app.ehealthai.utils.toast
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.PlacesClient
import kotlin.jvm.internal.Ref

/**
 * A place picked from the advance-search location suggestions: fetches its address and
 * coordinates into the popup's refs, which AdvanceSearchDoneListener reads when Search is pressed.
 */
internal class AdvanceSearchItemClickListener(
    private val listener: AdvanceSearchClickListener,
    private val placesClient: Ref.ObjectRef<PlacesClient>,
    private val address: Ref.ObjectRef<String>,
    private val name: Ref.ObjectRef<String>,
    private val lat: Ref.ObjectRef<String>,
    private val lng: Ref.ObjectRef<String>
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The clicked position indexes the predictions currently held by the activity's adapter.
        val item = listener.activity.mAdapter!!.getItem(position)
        // Only these three fields are requested, so the response carries no other place details.
        val placeFields = listOf(Place.Field.ID, Place.Field.LAT_LNG, Place.Field.ADDRESS)
        placesClient.element.fetchPlace(FetchPlaceRequest.newInstance(item.placeId, placeFields))
            .addOnSuccessListener { response ->
                val latLng = response.place.latLng
                // With no coordinates, all four refs keep their previous values.
                if (latLng == null) {
                    listener.activity.toast("Address coordinates not found")
                } else {
                    name.element = item.fullText
                    // If Places returns no address, the suggestion's own full text stands in.
                    address.element = response.place.address ?: item.fullText
                    lat.element = latLng.latitude.toString()
                    lng.element = latLng.longitude.toString()
                }
            }
            .addOnFailureListener { listener.activity.toast("Address coordinates not found") }
    }
}
