/*
 * Function object that finds the walkinbtn Button in the given item view on each call.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.Button
import com.app.ehealthai.R

class ViewHolderWalkinbtn(private val itemView: View) : () -> Button {
    override fun invoke(): Button {
        return itemView.findViewById(R.id.walkinbtn)
    }
}
