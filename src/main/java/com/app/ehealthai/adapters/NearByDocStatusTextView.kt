/*
 * Wraps an item view; view looks up the same ofstatus TextView id that NearByDocOfStatus resolves.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.TextView
import com.app.ehealthai.R

internal class NearByDocStatusTextView {
    lateinit var itemView: View
    val view: () -> TextView? = {
        itemView.findViewById(R.id.ofstatus)
    }

    constructor(itemView: View) : super() {
        this.itemView = itemView
    }
}
