/*
 * Finds the distance_text TextView in the item view when called, for use with lazy.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.TextView
import com.app.ehealthai.R

class ViewHolderDistanceTextView(private val itemView: View) : () -> TextView {
    override fun invoke(): TextView =
        itemView.findViewById(R.id.distance_text)
}
