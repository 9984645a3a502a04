/*
 * Finds the slotselectedtag TextView in the item view, which makes it usable as a lazy
 * initializer.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.TextView
import com.app.ehealthai.R

class ViewHolderSlotselectedtag(private val itemView: View) : () -> TextView {
    override fun invoke(): TextView {
       return itemView.findViewById(R.id.slotselectedtag)
    }
}
