/*
 * Holds an item view and finds its third_text_view TextView through the view lambda, searching on
 * each call.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.TextView
import com.app.ehealthai.R

internal class NearByDocThirdTextView {
    lateinit var itemView: View
    val view: () -> TextView? = {
        itemView.findViewById(R.id.third_text_view)
    }

    constructor(itemView: View) : super() {
        this.itemView = itemView
    }
}
