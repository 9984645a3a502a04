/*
 * Returns the slotselectedtext TextView; DoctorClickListener reads the text of this kind of view
 * through a Lazy.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.TextView
import com.app.ehealthai.R

class ViewHolderSlotselectedtext(private val itemView: View) : () ->  TextView{
    override fun invoke(): TextView {
        return itemView.findViewById(R.id.slotselectedtext)
    }
}
