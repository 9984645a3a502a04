/*
 * Function object that finds the oicon ImageView in the given item view on each call.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.ImageView
import com.app.ehealthai.R

class ViewHolderOicon(private val itemView: View) : () -> ImageView {
    override fun invoke(): ImageView {
        return itemView.findViewById(R.id.oicon)
    }
}
