// Stand-in for the Google Places SDK client (com.google.android.libraries.places.api.net); the
// Places service is a Google server, not served here. It answers from its own small list of named
// places with coordinates: suggestions are the places whose name or address contains the typed
// text (within the restriction and of the kind asked for, when given), and fetching a place gives
// the fields asked for. An unknown place id fails the task.
package com.google.android.libraries.places.api.net

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.LocationRestriction
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter

class FetchPlaceRequest private constructor(val placeId: String, val placeFields: List<Place.Field>) {
    companion object {
        @JvmStatic
        fun newInstance(placeId: String, placeFields: List<Place.Field>) = FetchPlaceRequest(placeId, placeFields)
    }
}

class FetchPlaceResponse internal constructor(val place: Place)

/**
 * Built with a public constructor here; the real request is made through its builder.
 */
class FindAutocompletePredictionsRequest(
    val query: String,
    val locationRestriction: LocationRestriction?,
    val typeFilter: TypeFilter?
)

class FindAutocompletePredictionsResponse internal constructor(val autocompletePredictions: List<AutocompletePrediction>)

class PlacesClient internal constructor() {
    private class Known(val id: String, val name: String, val address: String, val latLng: LatLng, val type: TypeFilter)

    private val places = listOf(
        Known("islamabad", "Islamabad", "Islamabad, Islamabad Capital Territory, Pakistan", LatLng(33.6844, 73.0479), TypeFilter.CITIES),
        Known("rawalpindi", "Rawalpindi", "Rawalpindi, Punjab, Pakistan", LatLng(33.5651, 73.0169), TypeFilter.CITIES),
        Known("lahore", "Lahore", "Lahore, Punjab, Pakistan", LatLng(31.5204, 74.3587), TypeFilter.CITIES),
        Known("karachi", "Karachi", "Karachi, Sindh, Pakistan", LatLng(24.8607, 67.0011), TypeFilter.CITIES),
        Known("peshawar", "Peshawar", "Peshawar, Khyber Pakhtunkhwa, Pakistan", LatLng(34.0151, 71.5249), TypeFilter.CITIES),
        Known("f6-markaz", "F-6 Markaz", "F-6 Markaz, Islamabad, Islamabad Capital Territory, Pakistan", LatLng(33.7294, 73.0758), TypeFilter.ADDRESS),
        Known("saddar-rawalpindi", "Saddar", "Saddar, Rawalpindi, Punjab, Pakistan", LatLng(33.5973, 73.0479), TypeFilter.ADDRESS)
    )

    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> {
        val query = request.query.trim()
        val found = places.filter {
            query.isNotEmpty() &&
                (it.name.contains(query, ignoreCase = true) || it.address.contains(query, ignoreCase = true)) &&
                (request.locationRestriction?.contains(it.latLng) ?: true) &&
                (request.typeFilter == null || request.typeFilter == it.type)
        }
        /**
         * The task is complete when returned, so its listeners run at once, with no network round
         * trip as in the real client.
         */
        return Tasks.forResult(FindAutocompletePredictionsResponse(found.map { AutocompletePrediction(it.id, it.address) }))
    }

    fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse> {
        val known = places.firstOrNull { it.id == request.placeId }
            ?: return Tasks.forException(IllegalArgumentException("Unknown place id: ${request.placeId}"))
        val fields = request.placeFields
        return Tasks.forResult(
            FetchPlaceResponse(
                Place(
                    if (Place.Field.ID in fields) known.id else null,
                    if (Place.Field.ADDRESS in fields) known.address else null,
                    if (Place.Field.LAT_LNG in fields) known.latLng else null
                )
            )
        )
    }
}
