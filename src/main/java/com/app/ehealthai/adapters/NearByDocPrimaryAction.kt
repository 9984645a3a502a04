/*
 * Wraps an item view; view looks up primary_action as an ImageView each time, so nothing is
 * cached.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.ImageView
import com.app.ehealthai.R

internal class NearByDocPrimaryAction {
    lateinit var itemView: View
    val view: () -> ImageView? = {
        itemView.findViewById(R.id.primary_action)
    }

    constructor(itemView: View) : super() {
        this.itemView = itemView
    }
}
