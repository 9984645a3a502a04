/*
 * Keeps an item view whose slotselectedtag TextView is found by the view lambda at each call, not
 * stored.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.TextView
import com.app.ehealthai.R

internal class NearByDocSlotSelectedTag {
    lateinit var itemView: View
    val view: () -> TextView? = {
        itemView.findViewById(R.id.slotselectedtag)
    }

    constructor(itemView: View) : super() {
        this.itemView = itemView
    }
}
