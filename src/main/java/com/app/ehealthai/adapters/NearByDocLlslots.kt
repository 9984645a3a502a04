/*
 * Wraps an item view; invoking view runs findViewById for llslots, returning null when it is
 * absent.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.LinearLayout
import com.app.ehealthai.R

internal class NearByDocLlslots {
    lateinit var itemView: View
    val view: () -> LinearLayout? = {
        itemView.findViewById(R.id.llslots)
    }

    constructor(itemView: View) : super() {
        this.itemView = itemView
    }
}
