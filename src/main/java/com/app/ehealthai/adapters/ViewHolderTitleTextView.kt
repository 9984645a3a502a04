/*
 * Returns the first_text_view TextView of the item view, so it can be passed to lazy.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.TextView
import com.app.ehealthai.R

class ViewHolderTitleTextView(private val itemView: View) : () -> TextView {
    override fun invoke(): TextView {
       return itemView.findViewById(R.id.first_text_view)
    }
}
