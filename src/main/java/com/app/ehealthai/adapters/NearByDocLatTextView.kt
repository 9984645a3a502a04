/*
 * Wraps an item view and looks up its lat_text TextView afresh each time view is invoked.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.TextView
import com.app.ehealthai.R

internal class NearByDocLatTextView {
    lateinit var itemView: View
    val view: () -> TextView? = {
        itemView.findViewById(R.id.lat_text)
    }

    constructor(itemView: View) : super() {
        this.itemView = itemView
    }
}
