/*
 * Wraps an item view; the SecondTextView lambda finds second_text_view when invoked, after the
 * constructor has set itemView.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.TextView
import com.app.ehealthai.R

internal class NearByDocSecondTextView {
    lateinit var itemView: View
    val SecondTextView: () -> TextView? = {
        itemView.findViewById(R.id.second_text_view)
    }

    constructor(itemView: View) : super() {
        this.itemView = itemView
    }
}
