package com.app.ehealthai.ui.activities

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.LocationRestriction
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient

/**
 * Place suggestions for an AutoCompleteTextView. Filtering asks the Places client for predictions
 * for the typed text, within the restriction and of the kind given, and looks up each one's
 * coordinates. Each row (layoutRes, whose root is a TextView) shows the place's text and carries
 * its LatLng as the view tag.
 */
class PlaceAutoCompleteAdapter(
    private val activity: Activity,
    private val layoutRes: Int,
    private val placesClient: PlacesClient,
    private val locationRestriction: LocationRestriction?,
    private val typeFilter: TypeFilter?
) : BaseAdapter(), Filterable {

    private var predictions: List<Pair<AutocompletePrediction, LatLng?>> = emptyList()
    private var latestQuery = ""

    override fun getCount() = predictions.size

    override fun getItem(position: Int): AutocompletePrediction = predictions[position].first

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = (convertView ?: LayoutInflater.from(activity).inflate(layoutRes, parent, false)) as TextView
        row.text = predictions[position].first.fullText
        row.tag = predictions[position].second
        return row
    }

    private val placeFilter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?) = FilterResults()

        // Runs on the main thread; the Places answers arrive later, also on the main thread.
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            search(constraint?.toString().orEmpty())
        }

        override fun convertResultToString(resultValue: Any?): CharSequence =
            (resultValue as? AutocompletePrediction)?.fullText ?: ""
    }

    override fun getFilter(): Filter = placeFilter

    /** Asks for suggestions for the text, then for each one's coordinates; only the newest text's answer is shown. */
    private fun search(query: String) {
        latestQuery = query
        if (query.isBlank()) return show(query, emptyList())
        val request = FindAutocompletePredictionsRequest(query, locationRestriction, typeFilter)
        placesClient.findAutocompletePredictions(request).addOnSuccessListener { response ->
            val found = response.autocompletePredictions
            val coordinates = arrayOfNulls<LatLng>(found.size)
            var left = found.size
            if (left == 0) show(query, emptyList())
            found.forEachIndexed { i, prediction ->
                val fetch = FetchPlaceRequest.newInstance(prediction.placeId, listOf(Place.Field.LAT_LNG))
                placesClient.fetchPlace(fetch).addOnCompleteListener {
                    if (it.isSuccessful) coordinates[i] = it.result?.place?.latLng
                    if (--left == 0) show(query, found.zip(coordinates))
                }
            }
        }
    }

    private fun show(query: String, found: List<Pair<AutocompletePrediction, LatLng?>>) {
        if (query != latestQuery) return
        predictions = found
        if (found.isEmpty()) notifyDataSetInvalidated() else notifyDataSetChanged()
    }
}
