/*
 * Finds the view with id ratingBarID in the item view and returns it as a Button.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.Button
import com.app.ehealthai.R

class ViewHolderRatingBarId(private val itemView: View) : () -> Button {
    override fun invoke(): Button {
        return itemView.findViewById(R.id.ratingBarID)
    }
}
