/*
 * Finds the llslotsp HorizontalScrollView in the item view; ScrollRunnable reads this kind of view
 * through a Lazy.
 */
package com.app.ehealthai.adapters

import android.view.View
import android.widget.HorizontalScrollView
import com.app.ehealthai.R

class ViewHolderLlslotsp(private val itemView: View) : () ->  HorizontalScrollView{
    override fun invoke(): HorizontalScrollView {
        return itemView.findViewById(R.id.llslotsp)
    }
}
