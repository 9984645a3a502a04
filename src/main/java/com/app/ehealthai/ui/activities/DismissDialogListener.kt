/*
 * A singleton dialog click listener whose onClick ignores the dialog and button.
 */
package com.app.ehealthai.ui.activities

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
