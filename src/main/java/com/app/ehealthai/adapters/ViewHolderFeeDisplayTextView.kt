/*
 * Returns the fee_display TextView of the item view, which makes it usable as a lazy initializer.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.TextView
import com.app.ehealthai.R

class ViewHolderFeeDisplayTextView(private val itemView: View) : () -> TextView {
    override fun invoke(): TextView =
        itemView.findViewById(R.id.fee_display)
}
