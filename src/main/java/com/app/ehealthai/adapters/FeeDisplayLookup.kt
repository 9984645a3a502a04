/*
 * Returns the fee_display TextView from the given item view, running findViewById again on every
 * invoke.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.TextView
import com.app.ehealthai.R

internal class FeeDisplayLookup(private val itemView: View) :
    Function0<TextView> {
    override fun invoke(): TextView {
        return this.itemView.findViewById(R.id.fee_display)
    }
}
