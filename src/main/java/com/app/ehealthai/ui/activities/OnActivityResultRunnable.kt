/*
 * Reads the fused client's last known location. When one exists, it stores the location and its
 * latitude and longitude strings on the activity and shows its address in tvloc; a null location
 * only shows a not-found message. It needs activity.fusedLocationClient to be assigned first, as
 * LocationButtonClickListener does.
 */
package com.app.ehealthai.ui.activities

import android.location.Location
import android.widget.TextView
import com.app.ehealthai.R
import com.google.android.gms.tasks.OnSuccessListener

//This class is used for getting current location
internal class OnActivityResultRunnable : Runnable {

    private var activity: FindDoctorNewSearchActivity

    constructor(activity: FindDoctorNewSearchActivity) {
        this.activity = activity
    }


    override fun run() {

        activity.fusedLocationClient.lastLocation.addOnSuccessListener(activity, object : OnSuccessListener<Location> {
            override fun onSuccess(location: Location?) {
                 if (location != null) {

                     activity.lastLocation = location
                     activity.latplace = location.latitude.toString()
                     activity.lngplace = location.longitude.toString()
                     try {

                         // An exception from getAddress is caught and replaced by a generic label,
                         // and the coordinates already stored are kept.
                         activity.findViewById<TextView>(R.id.tvloc).setText(activity.getAddress(location.latitude, location.longitude))

                     } catch (e: Exception) {

                         activity.findViewById<TextView>(R.id.tvloc).setText("Current Location")
                     }
                 } else {
                     activity.findViewById<TextView>(R.id.tvloc).setText("Current Location Not found")
                 }

            }
        })

    }
}
