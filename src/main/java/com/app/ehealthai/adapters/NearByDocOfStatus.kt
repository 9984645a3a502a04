/*
 * Wraps an item view; calling view searches it for the ofstatus TextView, yielding null if
 * missing.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.TextView
import com.app.ehealthai.R

internal class NearByDocOfStatus {
    lateinit var itemView: View
    val view: () -> TextView? = {
        itemView.findViewById(R.id.ofstatus)
    }

    constructor(itemView: View) : super() {
        this.itemView = itemView
    }
}
