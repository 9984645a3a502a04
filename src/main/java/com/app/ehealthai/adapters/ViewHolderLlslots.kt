/*
 * Function object that returns the llslots LinearLayout of the item view, with a fresh lookup on
 * every call.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.LinearLayout
import com.app.ehealthai.R

class ViewHolderLlslots(private val itemView: View) : () ->  LinearLayout{
    override fun invoke(): LinearLayout {
       return itemView.findViewById(R.id.llslots)
    }
}
