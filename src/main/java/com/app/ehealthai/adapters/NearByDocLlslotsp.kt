/*
 * Holds an item view and, each time view is invoked, looks up its llslotsp HorizontalScrollView.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.HorizontalScrollView
import com.app.ehealthai.R

internal class NearByDocLlslotsp {
    lateinit var itemView: View
    val view: () -> HorizontalScrollView? = {
        itemView.findViewById(R.id.llslotsp)
    }

    constructor(itemView: View) : super() {
        this.itemView = itemView
    }
}
