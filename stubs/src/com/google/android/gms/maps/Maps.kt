// Stand-in for the Google Maps SDK (com.google.android.gms.maps), a map renderer that needs Play
// services and Google's map servers. SupportMapFragment is a plain androidx Fragment whose view is
// an empty panel; its GoogleMap draws nothing and keeps what it is given: the camera, the markers,
// the settings and the listeners.
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

object MapsInitializer {
    @JvmStatic
    fun initialize(context: Context) {
    }
}

class CameraUpdate internal constructor(val target: LatLng, val zoom: Float)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}

class UiSettings internal constructor() {
    var isZoomControlsEnabled = false
    var isMyLocationButtonEnabled = true
}

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class GoogleMap internal constructor() {
    interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker?): Boolean
    }

    interface OnInfoWindowClickListener {
        fun onInfoWindowClick(marker: Marker)
    }

    interface InfoWindowAdapter {
        fun getInfoWindow(marker: Marker): View?
        fun getInfoContents(marker: Marker): View?
    }

    val uiSettings = UiSettings()
    var isMyLocationEnabled = false

    /** Where the camera was last sent; null before the first move. */
    var camera: CameraUpdate? = null
        private set
    private val markerList = ArrayList<Marker>()
    val markers: List<Marker> get() = markerList
    private var adapter: InfoWindowAdapter? = null
    val infoWindowAdapter: InfoWindowAdapter? get() = adapter
    private var infoWindowClick: OnInfoWindowClickListener? = null
    val onInfoWindowClickListener: OnInfoWindowClickListener? get() = infoWindowClick

    fun addMarker(options: MarkerOptions) = Marker(options).also { markerList.add(it) }

    fun clear() = markerList.clear()

    fun animateCamera(update: CameraUpdate) {
        camera = update
    }

    fun setInfoWindowAdapter(adapter: InfoWindowAdapter?) {
        this.adapter = adapter
    }

    fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) {
        infoWindowClick = listener
    }
}

class SupportMapFragment : Fragment() {
    private val map = GoogleMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { setBackgroundColor(Color.rgb(0xDD, 0xE6, 0xD5)) }

    /** Hands the fragment's map to the callback on the main thread, as the real fragment does once the map is ready. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}
