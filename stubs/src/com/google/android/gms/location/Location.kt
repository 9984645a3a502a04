// Stand-in for Google Play services location (com.google.android.gms.location), which needs Play
// services on the device. The device location comes from Android's own LocationManager: the last
// location is the newest last-known fix of its enabled providers, and the settings check answers
// from which providers are enabled (high accuracy needs GPS, any other priority GPS or network).
// When the check fails, the resolution opens the system's location settings.
package com.google.android.gms.location

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Result
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object LocationServices {
    @JvmField
    val API = Api("LocationServices.API")

    @JvmField
    val SettingsApi = SettingsApi()

    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}

class FusedLocationProviderClient internal constructor(context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** The newest last-known fix of the enabled providers; null when there is none. */
    val lastLocation: Task<Location>
        get() = try {
            Tasks.forResult(
                locationManager.getProviders(true)
                    .mapNotNull { locationManager.getLastKnownLocation(it) }
                    .maxByOrNull { it.time }
            )
        } catch (e: SecurityException) {
            Tasks.forException(e)
        }
}

class LocationRequest private constructor() {
    var priority = PRIORITY_BALANCED_POWER_ACCURACY
    var interval = 3_600_000L
    var fastestInterval = 600_000L

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102

        @JvmStatic
        fun create() = LocationRequest()
    }
}

class LocationSettingsRequest private constructor(internal val requests: List<LocationRequest>) {
    class Builder {
        private val requests = ArrayList<LocationRequest>()

        fun addLocationRequest(request: LocationRequest) = apply { requests.add(request) }

        /** Only changes how the real settings dialog looks; there is no such dialog here. */
        fun setAlwaysShow(show: Boolean) = this

        fun build() = LocationSettingsRequest(requests)
    }
}

object LocationSettingsStatusCodes {
    const val SUCCESS = CommonStatusCodes.SUCCESS
    const val RESOLUTION_REQUIRED = CommonStatusCodes.RESOLUTION_REQUIRED
}

class LocationSettingsStates internal constructor(
    val isGpsUsable: Boolean,
    val isNetworkLocationUsable: Boolean
)

class LocationSettingsResult internal constructor(
    private val status: Status,
    val locationSettingsStates: LocationSettingsStates
) : Result {
    override fun getStatus() = status
}

class SettingsApi internal constructor() {
    fun checkLocationSettings(client: GoogleApiClient, request: LocationSettingsRequest): PendingResult<LocationSettingsResult> =
        PendingResult {
            val context = client.context
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val states = LocationSettingsStates(
                manager.isProviderEnabled(LocationManager.GPS_PROVIDER),
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            )
            val satisfied = request.requests.all {
                if (it.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) states.isGpsUsable
                else states.isGpsUsable || states.isNetworkLocationUsable
            }
            val status = if (satisfied) {
                Status(CommonStatusCodes.SUCCESS)
            } else {
                val settings = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                Status(
                    CommonStatusCodes.RESOLUTION_REQUIRED, "Location is turned off",
                    PendingIntent.getActivity(context, 0, settings, PendingIntent.FLAG_IMMUTABLE)
                )
            }
            LocationSettingsResult(status, states)
        }
}
