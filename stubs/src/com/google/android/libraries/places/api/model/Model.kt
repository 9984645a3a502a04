// Stand-in for the Google Places SDK model classes (com.google.android.libraries.places.api.model);
// the Places service is a Google server, not served here. See PlacesClient for the places known.
package com.google.android.libraries.places.api.model

import com.google.android.gms.maps.model.LatLng

/** A place with the fields that were asked for; the others are null. */
class Place internal constructor(val id: String?, val address: String?, val latLng: LatLng?) {
    enum class Field { ID, ADDRESS, LAT_LNG }
}

/** The kind of place a suggestion search is limited to. */
enum class TypeFilter { CITIES, ADDRESS }

/** An area that place suggestions are limited to. */
interface LocationRestriction {
    fun contains(latLng: LatLng): Boolean
}

class RectangularBounds(val southwest: LatLng, val northeast: LatLng) : LocationRestriction {
    override fun contains(latLng: LatLng) =
        latLng.latitude in southwest.latitude..northeast.latitude &&
            (if (southwest.longitude <= northeast.longitude) latLng.longitude in southwest.longitude..northeast.longitude
            else latLng.longitude >= southwest.longitude || latLng.longitude <= northeast.longitude)
}

/** One place suggestion for typed text. */
class AutocompletePrediction internal constructor(val placeId: String, val fullText: String)
