/*
 * Returns the fourth_text_view TextView from the given item view, running findViewById again on
 * every invoke.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.TextView
import com.app.ehealthai.R

internal class FourthTextLookup(private val itemView: View) :
    Function0<TextView> {
    override fun invoke(): TextView {
        return this.itemView.findViewById(R.id.fourth_text_view)
    }
}
