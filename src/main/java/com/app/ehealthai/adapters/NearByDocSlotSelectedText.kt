/*
 * Wraps an item view; view searches for the slotselectedtext TextView on every call and may return
 * null.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.TextView
import com.app.ehealthai.R

internal class NearByDocSlotSelectedText {
    lateinit var itemView: View
    val view: () -> TextView? = {
        itemView.findViewById(R.id.slotselectedtext)
    }

    constructor(itemView: View) : super() {
        this.itemView = itemView
    }
}
