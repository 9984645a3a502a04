/*
 * Wraps an item view; view is a lambda that finds the nowselected TextView each time it runs.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.TextView
import com.app.ehealthai.R

internal class NearByDocNowSelected {
    lateinit var itemView: View
    val view: () -> TextView? = {
        itemView.findViewById(R.id.nowselected)
    }

    constructor(itemView: View) : super() {
        this.itemView = itemView
    }
}
