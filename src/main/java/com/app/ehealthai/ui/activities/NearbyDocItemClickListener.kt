package com.app.ehealthai.ui.activities

import android.view.View
import android.widget.AdapterView

/**
 * Item taps on the map screen's result list. Each row handles its own taps (name, photo, slots,
 * Book Now), so a tap on the item itself does nothing, as on the search screen.
 */
internal class NearbyDocItemClickListener : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    }
}
