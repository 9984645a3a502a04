/*
 * Finds the interval TextView in the item view each time this function is invoked.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.TextView
import com.app.ehealthai.R

class ViewHolderInterval(private val itemView: View) : () ->  TextView{
    override fun invoke(): TextView {
       return itemView.findViewById(R.id.interval)
    }
}
