// Stands in for com.vansuita.pickimage.bundle.PickSetup (PickImage), which is not served and can't
// be had here: the picker dialog's title, button words and button layout.
package com.vansuita.pickimage.bundle

import android.view.Gravity
import android.widget.LinearLayout
import java.io.Serializable

class PickSetup : Serializable {
    internal var title = "Choose"
    internal var cameraButtonText = "Camera"
    internal var galleryButtonText = "Gallery"
    internal var iconGravity = Gravity.LEFT
    internal var buttonOrientation = LinearLayout.VERTICAL
    internal var systemDialog = false

    fun setTitle(title: String): PickSetup {
        this.title = title
        return this
    }

    fun setCameraButtonText(text: String): PickSetup {
        cameraButtonText = text
        return this
    }

    fun setGalleryButtonText(text: String): PickSetup {
        galleryButtonText = text
        return this
    }

    /** Kept only: the buttons here have no icons. */
    fun setIconGravity(gravity: Int): PickSetup {
        iconGravity = gravity
        return this
    }

    fun setButtonOrientation(orientation: Int): PickSetup {
        buttonOrientation = orientation
        return this
    }

    /** Kept only: this picker always shows its own dialog. */
    fun setSystemDialog(systemDialog: Boolean): PickSetup {
        this.systemDialog = systemDialog
        return this
    }
}
