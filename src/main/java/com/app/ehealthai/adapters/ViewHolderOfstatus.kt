/*
 * Returns the ofstatus TextView of the item view, so it can serve as a lazy initializer.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.TextView
import com.app.ehealthai.R

class ViewHolderOfstatus( private val itemView: View ) : () -> TextView {
    override fun invoke(): TextView {
        return itemView.findViewById(R.id.ofstatus)
    }
}
