/*
 * Handles selections in the aptypespinner spinner. For "Walk-In Visit" it shows the map and
 * location views and fills in the user's position. For "Video Visit" it hides those views and sets
 * the location text to "No Location". The position comes from saved preferences when a saved
 * address exists, otherwise from the fused location client's last location, read 3 seconds later,
 * after first asking for fine-location permission if it is not granted. Both branches write into
 * the activity's shared fields (fusedLocationClient, lastLocation, latplace, lngplace) and its
 * views.
 */
package com.app.ehealthai.ui.activities

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.os.Handler
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.app.ehealthai.R
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener

internal class SpinnerItemSelectedListener(private val activity: FindDoctorNewSearchActivity) :
        AdapterView.OnItemSelectedListener {

    override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
    ) {
        // The spinner's current label is compared instead of the position, so matching depends on
        // the exact label text, and any other label changes nothing.
        val selectedItem = activity.findViewById<Spinner>(R.id.aptypespinner).selectedItem.toString()
        if (selectedItem == "Walk-In Visit") {
            activity.findViewById<LinearLayout>(R.id.c3map).visibility = View.VISIBLE
            activity.findViewById<LinearLayout>(R.id.c4map).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.tvloc).visibility = View.VISIBLE
            activity.findViewById<ImageView>(R.id.nearme).visibility = View.VISIBLE
            activity.findViewById<ImageView>(R.id.tvlocdi).visibility = View.VISIBLE

            // The client is stored on the activity, where LastLocationRunnable also reads it, and
            // it is set before the permission check, so it exists even when the method returns
            // early.
            activity.fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)
            if (ActivityCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // The request uses code 1. No location is fetched here, so latplace and lngplace
                // keep their previous values.
                ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        1
                )
                return
            } else {
                // An empty saved address counts as no saved location, and a live fix is requested
                // instead.
                if (SharedPrefs.getString(activity, "lastsavedaddress") == "") {

// Requesting last location
                    val handler = Handler()
                    // Handler() is bound to the calling thread's looper, here the UI thread, so
                    // the runnable touches views safely when it runs 3000 ms later.
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            activity.fusedLocationClient!!.lastLocation
                                    .addOnSuccessListener(
                                            activity,
                                            OnSuccessListener<Location?> { location ->
                                                if (location == null) {
                                                    activity.findViewById<TextView>(R.id.tvloc).text = "Current Location Not found"
                                                    try {
                                                        if (!activity.isLocationEnabled(activity)) {
                                                            activity.toast("Please turn on location services in order to use this module")
                                                            activity.EnableGPSAutoMatically()
                                                        }
                                                    } catch (e: java.lang.Exception) {
                                                    }
                                                } else {
                                                    // As in LastLocationRunnable, the fix is stored,
                                                    // coordinates are kept as strings, and the address
                                                    // is shown, falling back to "Current Location" if it
                                                    // cannot be obtained.
                                                    activity.lastLocation = location
                                                    activity.latplace = location.latitude.toString()
                                                    activity.lngplace = location.longitude.toString()
                                                    try {
                                                        activity.findViewById<TextView>(R.id.tvloc).text = activity.getAddress(
                                                                location.latitude,
                                                                location.longitude
                                                        )
                                                    } catch (e: Exception) {
                                                        activity.findViewById<TextView>(R.id.tvloc).text = "Current Location"
                                                    }
                                                }
                                            }
                                    )
                        }
                    }, 3000)
                } else {
                    // Saved coordinates are used as stored, and the !! requires both keys to be
                    // present whenever a saved address is non-empty.
                    activity.latplace = SharedPrefs.getString(activity, "lastsavedlatitude")!!
                    activity.lngplace = SharedPrefs.getString(activity, "lastsavedlongitude")!!
                    try {
                        // If setting the saved address throws, the label shows "No Location"
                        // instead.
                        activity.findViewById<TextView>(R.id.tvloc).text = SharedPrefs.getString(activity, "lastsavedaddress")
                    } catch (e: Exception) {
                        activity.findViewById<TextView>(R.id.tvloc).text = "No Location"
                    }
                }
            }
        } else if (selectedItem == "Video Visit") {
            // Video visits need no place, so the map rows are removed from the layout with GONE
            // while the location views keep their space with INVISIBLE.
            activity.findViewById<LinearLayout>(R.id.c3map).visibility = View.GONE
            activity.findViewById<LinearLayout>(R.id.c4map).visibility = View.GONE
            activity.findViewById<TextView>(R.id.tvloc).visibility = View.INVISIBLE
            activity.findViewById<ImageView>(R.id.nearme).visibility = View.INVISIBLE
            activity.findViewById<ImageView>(R.id.tvlocdi).visibility = View.INVISIBLE
            // latplace and lngplace are not cleared, so they keep whatever an earlier walk-in
            // selection set.
            activity.findViewById<TextView>(R.id.tvloc).text = "No Location"
        }
    }

    /**
     * Nothing happens when the selection is cleared, so the views keep their last state.
     */
    override fun onNothingSelected(adapterView: AdapterView<*>?) {}
}
