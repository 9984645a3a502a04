/*
 * Finds the favbtn ImageView, using the R class from the com.app.ehealthai.patient package.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.ImageView
import com.app.ehealthai.patient.R

class ViewHolderFavbtn(private val itemView: View) : () -> ImageView {
    override fun invoke(): ImageView {
        return itemView.findViewById(R.id.favbtn)
    }
}
