/*
 * When run, applies the adapter's stored sx and sy offsets to the horizontal scroll view, which is
 * looked up lazily.
 */
package com.app.ehealthai.adapters

import android.widget.HorizontalScrollView
import kotlin.Lazy

class ScrollRunnable (
    private val adapter: NearByDocAdapter,
    private val llslotsp: Lazy<HorizontalScrollView>
    ) : Runnable {

    override fun run() {
        llslotsp.value.scrollX = adapter.sx
        llslotsp.value.scrollY = adapter.sy
    }
}
