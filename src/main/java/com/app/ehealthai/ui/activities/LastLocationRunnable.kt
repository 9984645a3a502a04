/*
 * When run, asks the activity's fused location client for its last known location and, on success,
 * stores it on the activity and shows it as an address in the tvloc view. The success listener is
 * bound to the activity, so Play Services removes it when the activity stops.
 */
package com.app.ehealthai.ui.activities

import android.location.Location
import android.widget.TextView
import com.app.ehealthai.R
import com.google.android.gms.tasks.OnSuccessListener

internal class LastLocationRunnable(private val activity: FindDoctorNewSearchActivity) :
        Runnable {

    override fun run() {
        // fusedLocationClient must already be set on the activity, because the !! throws
        // otherwise.
        activity.fusedLocationClient!!.lastLocation
                .addOnSuccessListener(activity, OnSuccessListener<Location?> { location ->
                    if (location != null) {
                        activity.lastLocation = location
                        // Coordinates are kept as decimal strings, so a latitude of 51.5 is stored
                        // as "51.5".
                        activity.latplace = location.latitude.toString()
                        activity.lngplace = location.longitude.toString()
                        try {
                            activity.findViewById<TextView>(R.id.tvloc).text =
                                    activity.getAddress(location.latitude, location.longitude)
                        } catch (e: Exception) {
                            activity.findViewById<TextView>(R.id.tvloc).text = "Current Location"
                        }
                    } else {
                        // A null location means the client had no cached fix, and the activity's
                        // stored location fields are left unchanged.
                        activity.findViewById<TextView>(R.id.tvloc).text = "Current Location Not found"
                    }
                })
    }

}
