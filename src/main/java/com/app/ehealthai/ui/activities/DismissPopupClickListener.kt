/*
 * Dismisses the popup it was given; both the advanced-search and change-location popups use it for
 * their close buttons.
 */
package com.app.ehealthai.ui.activities

import android.view.View
import android.widget.PopupWindow

internal class DismissPopupClickListener(private val popupWindow: PopupWindow) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        popupWindow.dismiss()
    }

}
