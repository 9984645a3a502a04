/*
 * Finds the booknowbtn Button in the item view each time this function is called.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.Button
import com.app.ehealthai.R

class ViewHolderBooknowbtn(private val itemView: View) : () -> Button {
    override fun invoke(): Button {
        return itemView.findViewById(R.id.booknowbtn)
    }
}
