/*
 * Returns the aptypeimg ImageView of the item view, so it can serve as a lazy initializer.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.ImageView
import com.app.ehealthai.R

class ViewHolderAptypeimg(private val itemView: View) : () -> ImageView  {
    override fun invoke(): ImageView  {
       return itemView.findViewById(R.id.aptypeimg)
    }
}
