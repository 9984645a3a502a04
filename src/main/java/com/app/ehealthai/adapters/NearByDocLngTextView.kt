/*
 * Wraps an item view so that calling view looks up its lng_text TextView, without caching the
 * result.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.TextView
import com.app.ehealthai.R

internal class NearByDocLngTextView {
    lateinit var itemView: View
    val view: () -> TextView? = {
        itemView.findViewById(R.id.lng_text)
    }

    constructor(itemView: View) : super() {
        this.itemView = itemView
    }
}
