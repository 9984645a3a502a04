/*
 * Cancel handler for the pick-image dialog that takes no action.
 */
package com.app.ehealthai.ui.activities

import com.vansuita.pickimage.listeners.IPickCancel

class PickCancelListener : IPickCancel {
    override fun onCancelClick() {
    }
}
