/*
 * Keeps an item view and returns its walkinbtn Button from a lambda that searches on every call.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.Button
import com.app.ehealthai.R

internal class NearByDocWalkInBtn {
    lateinit var itemView: View
    val view: () -> Button? = {
        itemView.findViewById(R.id.walkinbtn)
    }

    constructor(itemView: View) : super() {
        this.itemView = itemView
    }
}
