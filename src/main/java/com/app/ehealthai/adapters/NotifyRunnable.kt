/*
 * Runnable that tells the adapter its whole data set has changed.
 */
package com.app.ehealthai.adapters

class NotifyRunnable (
    private val adapter: NearByDocAdapter
) : Runnable {

    override fun run() {
        adapter.notifyDataSetChanged()
    }
}
