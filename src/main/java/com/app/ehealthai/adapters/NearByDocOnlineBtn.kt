/*
 * Keeps an item view and returns its onlinebtn Button from a lambda that searches on each
 * invocation.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.Button
import com.app.ehealthai.R

internal class NearByDocOnlineBtn {
    lateinit var itemView: View
    val view: () -> Button? = {
        itemView.findViewById(R.id.onlinebtn)
    }

    constructor(itemView: View) : super() {
        this.itemView = itemView
    }
}
