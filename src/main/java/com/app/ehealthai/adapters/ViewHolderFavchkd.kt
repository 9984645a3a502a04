/*
 * Function object that finds the favchkd TextView in the item view on each call.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.TextView
import com.app.ehealthai.R

class ViewHolderFavchkd(private val itemView: View) : () -> TextView  {
    override fun invoke(): TextView  {
       return itemView.findViewById(R.id.favchkd)
    }
}
