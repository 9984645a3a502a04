// Stand-in for the Google Play services client API (com.google.android.gms.common.api:
// GoogleApiClient, Api, PendingResult), which needs Play services on the device. The only API the
// app adds is the location stand-in's, which runs in the app itself, so connect() reports the
// client connected. Status, Result, ResultCallback and ConnectionResult are the real classes from
// play-services-basement.
package com.google.android.gms.common.api

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.ConnectionResult

class Api(val name: String)

/** A result that is worked out on the main thread and handed to the callback set on it. */
class PendingResult<R : Result> internal constructor(private val produce: () -> R) {
    fun setResultCallback(callback: ResultCallback<in R>) {
        Handler(Looper.getMainLooper()).post { callback.onResult(produce()) }
    }
}

class GoogleApiClient private constructor(
    internal val context: Context,
    private val connectionCallbacks: List<ConnectionCallbacks>
) {
    interface ConnectionCallbacks {
        fun onConnected(bundle: Bundle?)
        fun onConnectionSuspended(cause: Int)
    }

    interface OnConnectionFailedListener {
        fun onConnectionFailed(connectionResult: ConnectionResult)
    }

    fun connect() {
        Handler(Looper.getMainLooper()).post { connectionCallbacks.forEach { it.onConnected(null) } }
    }

    /** There is no connection to close here. */
    fun disconnect() {}

    class Builder(private val context: Context) {
        private val connectionCallbacks = ArrayList<ConnectionCallbacks>()

        fun addApi(api: Api) = this

        fun addConnectionCallbacks(callbacks: ConnectionCallbacks) = apply { connectionCallbacks.add(callbacks) }

        /** Nothing can fail to connect here, so the listener is never called. */
        fun addOnConnectionFailedListener(listener: OnConnectionFailedListener) = this

        fun build() = GoogleApiClient(context, connectionCallbacks)
    }
}
