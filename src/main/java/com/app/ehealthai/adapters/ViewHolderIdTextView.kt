/*
 * Function object that returns the doc_id TextView found in the given item view.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.TextView
import com.app.ehealthai.R

class ViewHolderIdTextView(private val itemView: View) : () -> TextView {
    override fun invoke(): TextView =
        itemView.findViewById(R.id.doc_id)
}
