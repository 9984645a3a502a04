/*
 * Function object that returns the distance_img ImageView of the given item view.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.ImageView
import com.app.ehealthai.R

class ViewHolderDistanceImgView(private val itemView: View) : () -> ImageView {
    override fun invoke(): ImageView =
        itemView.findViewById(R.id.distance_img)
}
