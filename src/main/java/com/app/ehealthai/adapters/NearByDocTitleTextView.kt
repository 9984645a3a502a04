/*
 * Wraps an item view; the TitleTextView lambda looks up first_text_view each time it is invoked.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.TextView
import com.app.ehealthai.R

internal class NearByDocTitleTextView {
    lateinit var itemView: View
    val TitleTextView: () -> TextView? = {
        itemView.findViewById(R.id.first_text_view)
    }

    constructor(itemView: View) : super() {
        this.itemView = itemView
    }
}
