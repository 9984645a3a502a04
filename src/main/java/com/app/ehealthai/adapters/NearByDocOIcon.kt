/*
 * Holds an item view and exposes a lambda that looks up the oicon ImageView on every call.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.ImageView
import com.app.ehealthai.R

internal class NearByDocOIcon {
    lateinit var itemView: View
    val view: () -> ImageView? = {
        itemView.findViewById(R.id.oicon)
    }

    constructor(itemView: View) : super() {
        this.itemView = itemView
    }
}
