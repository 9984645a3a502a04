/*
 * Holds an item view; calling view finds the ratingBarID element typed as a Button, searching anew
 * each time.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.Button
import com.app.ehealthai.R

internal class NearByDocRatingBarId {
    lateinit var itemView: View
    val view: () -> Button? = {
        itemView.findViewById(R.id.ratingBarID)
    }

    constructor(itemView: View) : super() {
        this.itemView = itemView
    }
}
