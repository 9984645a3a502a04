/*
 * Reacts to a tap on an autocomplete suggestion by fetching that place's ID, coordinates and
 * address from the Places client. The response goes to PlaceFetchSuccessListener, which gets this
 * listener so it can reach the activity.
 */
package com.app.ehealthai.ui.activities

import android.view.View
import android.widget.AdapterView
import com.app.ehealthai.utils.toast
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.PlacesClient
import java.util.Arrays
import kotlin.jvm.internal.Ref

/**
 * The client is read from the ref's element at click time, so the client held in the ref at that
 * moment is used.
 */
internal class PlaceItemClickListener(val activity: FindDoctorMapActivity, private val placesClient: Ref.ObjectRef<PlacesClient>) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        try {
            val item = activity.mAdapter!!.getItem(position)
            val placeId = item.placeId.toString()
            // LAT_LNG and ADDRESS must stay in this list because the success listener dereferences
            // both with !!.
            val placeFields = Arrays.asList(Place.Field.ID, Place.Field.LAT_LNG, Place.Field.ADDRESS)
            val request = FetchPlaceRequest.newInstance(placeId, placeFields)

            placesClient.element.fetchPlace(request).addOnSuccessListener(PlaceFetchSuccessListener(this))

        } catch (e: Exception) {
            activity.toast("Address coordinates not found")
        }
    }
}
