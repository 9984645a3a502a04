/*
 * Function object that finds the ofstatus TextView in the given item view when called.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.TextView
import com.app.ehealthai.R

class ViewHolderStatusTextView( private val itemView: View ) : () -> TextView {
    override fun invoke(): TextView {
        return itemView.findViewById(R.id.ofstatus)
    }
}
