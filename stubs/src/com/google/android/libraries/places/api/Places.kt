// Stand-in for the Google Places SDK entry point (com.google.android.libraries.places.api.Places);
// the Places service is a Google server, not served here. The client it makes answers from the
// stand-in's own list of places (see PlacesClient).
package com.google.android.libraries.places.api

import android.content.Context
import com.google.android.libraries.places.api.net.PlacesClient

object Places {
    /** The stand-in's places need no key. */
    @JvmStatic
    fun initialize(context: Context, apiKey: String) {
    }

    @JvmStatic
    fun createClient(context: Context) = PlacesClient()
}
