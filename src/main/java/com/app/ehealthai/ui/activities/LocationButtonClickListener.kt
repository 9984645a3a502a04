/*
 * Handles a location button click by reading the device's last known position into the activity's
 * lastLocation, latplace and lngplace, and showing a matching address in tvloc. Without
 * fine-location permission it only asks for that permission and reads nothing. With permission it
 * waits one second, then reads the fused client's last location. A null result shows a not-found
 * message and, if location services are off, asks the activity to turn GPS on.
 */
package com.app.ehealthai.ui.activities

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.app.ehealthai.R
import com.app.ehealthai.utils.toast
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener

// this is used to get current location
 class LocationButtonClickListener : View.OnClickListener {

    private var activity:FindDoctorNewSearchActivity
    constructor(activity: FindDoctorNewSearchActivity) {
        this.activity = activity

    }

    override fun onClick(v: View) {
        toast(activity, "Switching to My Location")

        // A new fused client is stored on the activity on each click, so later readers such as
        // OnActivityResultRunnable use it.
        activity.fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {


            // Request code 1 identifies this permission request in the activity's
            // permission-result callback.
            ActivityCompat.requestPermissions(activity, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), 1)


        } else {


            // Handler() binds to the calling thread's looper, here the main thread handling the
            // click, so the location read runs there after 1000 ms.
            Handler().postDelayed({

                activity.fusedLocationClient.lastLocation.addOnSuccessListener(activity, object : OnSuccessListener<Location> {
                    override fun onSuccess(location: Location?) {
                        if (location != null) {

                            activity.lastLocation = location
                            activity.latplace = location.latitude.toString()
                            activity.lngplace = location.longitude.toString()
                            try {

                                // If getAddress throws, tvloc falls back to a generic label while
                                // the saved coordinates are kept.
                                activity.findViewById<TextView>(R.id.tvloc).setText(activity.getAddress(location.latitude, location.longitude))

                            } catch (e: Exception) {

                                activity.findViewById<TextView>(R.id.tvloc).setText("Current Location")
                            }
                        } else {
                            activity.findViewById<TextView>(R.id.tvloc).setText("Current Location Not found")

                            try {
                                val result: Boolean = activity.isLocationEnabled(activity)

                                if (!result) {
                                    toast(activity, "Please turn on location services in order to use this module")

                                    activity.EnableGPSAutoMatically()
                                }
                            } catch (e: Exception) {

                            }
                        }
                    }
                })
            }, 1000)

        }
    }
}
