/*
 * Returns the favbtn ImageView from the given item view, running findViewById again on every
 * invoke.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.ImageView
import com.app.ehealthai.patient.R

internal class FavButtonLookup(private val itemView: View) :
    Function0<ImageView> {
    override fun invoke(): ImageView {
        return this.itemView.findViewById(R.id.favbtn)
    }
}
