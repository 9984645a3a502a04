package com.app.ehealthai.adapters

import android.content.DialogInterface

/**
 * This object has no state, so one instance serves every dialog.
 */
internal object CancelDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Nothing to do; the dialog just closes
    }
}
