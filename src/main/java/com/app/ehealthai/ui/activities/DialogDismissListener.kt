package com.app.ehealthai.ui.activities

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Dismisses only the dialog it was built with (the "View Notes" dialog's Close button).
 */
class DialogDismissListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
