/*
 * Wraps an item view; calling view looks up the timeselected TextView, repeating the search each
 * time.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.TextView
import com.app.ehealthai.R

internal class NearByDocTimeSelected {
    lateinit var itemView: View
    val view: () -> TextView? = {
        itemView.findViewById(R.id.timeselected)
    }

    constructor(itemView: View) : super() {
        this.itemView = itemView
    }
}
