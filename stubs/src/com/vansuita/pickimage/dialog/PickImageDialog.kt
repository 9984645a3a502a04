// Stands in for com.vansuita.pickimage.dialog.PickImageDialog (PickImage), which is not served and
// can't be had here: a dialog with Camera and Gallery buttons. Camera starts ACTION_IMAGE_CAPTURE
// and hands back the "data" bitmap it returns; Gallery starts ACTION_GET_CONTENT for image/* and
// hands back the returned image, decoded. Cancel, Back or a tap outside calls onCancelClick.
package com.vansuita.pickimage.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.vansuita.pickimage.bean.PickResult
import com.vansuita.pickimage.bundle.PickSetup
import com.vansuita.pickimage.listeners.IPickCancel
import com.vansuita.pickimage.listeners.IPickResult

/**
 * Reads its PickSetup from the arguments that build sets, falling back to the defaults, and uses
 * it to lay out the two buttons. Each picker is started from the fragment, so its result returns
 * to onActivityResult. A result that is not OK, or whose image can't be read, leaves the dialog
 * open, and an unreadable image also shows a toast. Otherwise the bitmap goes to the result
 * listener and the dialog is dismissed.
 */
class PickImageDialog : DialogFragment() {
    private var onPickResult: IPickResult? = null
    private var onPickCancel: IPickCancel? = null

    fun setOnPickResult(listener: IPickResult): PickImageDialog {
        onPickResult = listener
        return this
    }

    fun setOnPickCancel(listener: IPickCancel): PickImageDialog {
        onPickCancel = listener
        return this
    }

    fun show(fragmentManager: FragmentManager): PickImageDialog {
        show(fragmentManager, TAG)
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val setup = arguments?.getSerializable(SETUP) as? PickSetup ?: PickSetup()
        val context = requireContext()
        val buttons = LinearLayout(context).apply {
            orientation = setup.buttonOrientation
            val weight = if (setup.buttonOrientation == LinearLayout.HORIZONTAL) 1f else 0f
            val width = if (weight > 0f) 0 else LinearLayout.LayoutParams.MATCH_PARENT
            addView(Button(context).apply {
                text = setup.cameraButtonText
                setOnClickListener { pick(Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA) }
            }, LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT, weight))
            addView(Button(context).apply {
                text = setup.galleryButtonText
                setOnClickListener { pick(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY) }
            }, LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT, weight))
        }
        return AlertDialog.Builder(context)
            .setTitle(setup.title)
            .setView(buttons)
            .setNegativeButton(android.R.string.cancel) { _, _ -> onPickCancel?.onCancelClick() }
            .create()
    }

    // Started from the fragment (not from a view), so the result comes back to onActivityResult.
    private fun pick(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onPickCancel?.onCancelClick()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || (requestCode != CAMERA && requestCode != GALLERY)) return
        val bitmap: Bitmap? = if (requestCode == CAMERA) {
            data?.extras?.get("data") as? Bitmap
        } else {
            data?.data?.let { uri ->
                try {
                    requireContext().contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                } catch (e: Exception) {
                    null
                }
            }
        }
        if (bitmap == null) {
            // The dialog stays open, so another image can be chosen.
            Toast.makeText(requireContext(), "Could not read the image", Toast.LENGTH_SHORT).show()
            return
        }
        onPickResult?.onPickResult(PickResult(bitmap))
        dismissAllowingStateLoss()
    }

    companion object {
        private const val TAG = "PickImageDialog"
        private const val SETUP = "setup"
        private const val CAMERA = 0x5150
        private const val GALLERY = 0x5151

        @JvmStatic
        fun build(setup: PickSetup): PickImageDialog =
            PickImageDialog().apply { arguments = Bundle().apply { putSerializable(SETUP, setup) } }
    }
}
