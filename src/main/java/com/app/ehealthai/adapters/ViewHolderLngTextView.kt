/*
 * Function object that returns the lng_text TextView found in the given item view.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.TextView
import com.app.ehealthai.R

class ViewHolderLngTextView(private val itemView: View) : () -> TextView {
    override fun invoke(): TextView =
        itemView.findViewById(R.id.lng_text)
}
