/*
 * Returns the primary_action view of the item view as an ImageView, looked up again on every call.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.ImageView
import com.app.ehealthai.R

class ViewHolderPrimaryAction(private val itemView: View) : () -> ImageView {
    override fun invoke(): ImageView {
        return itemView.findViewById(R.id.primary_action)
    }
}
