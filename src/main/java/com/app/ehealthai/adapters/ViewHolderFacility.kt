/*
 * Returns the facility TextView, resolving its id through com.app.ehealthai.patient.R and not
 * com.app.ehealthai.R.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.TextView
import com.app.ehealthai.patient.R

class ViewHolderFacility(private val itemView: View) : () -> TextView {
    override fun invoke(): TextView {
        return itemView.findViewById(R.id.facility)
    }
}
