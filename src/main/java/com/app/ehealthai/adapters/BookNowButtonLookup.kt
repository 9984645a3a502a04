/*
 * Returns the booknowbtn Button from the given item view, running findViewById again on every
 * invoke.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.Button
import com.app.ehealthai.R

internal class BookNowButtonLookup(private val itemView: View) :
    Function0<Button> {
    override fun invoke(): Button {
        return this.itemView.findViewById(R.id.booknowbtn)
    }
}
