/*
 * Function object that returns the second_text_view TextView of the given item view, with a fresh
 * lookup each call.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.TextView
import com.app.ehealthai.R

class ViewHolderSecondTextView(private val itemView: View) : () -> TextView {
    override fun invoke(): TextView {
       return itemView.findViewById(R.id.second_text_view)
    }
}
