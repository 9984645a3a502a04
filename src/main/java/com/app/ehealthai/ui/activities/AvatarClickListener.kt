/*
 * Handles taps on the home screen avatar. If the camera permission is missing it asks for it;
 * otherwise it shows a picker dialog whose result becomes the new profile picture. A picked bitmap
 * is stored in a static field on UserProfileActivity, shown in the avatar view and then passed on
 * through HomeActivity.updateProfile.
 */
package com.app.ehealthai.ui.activities

import android.Manifest
import android.content.pm.PackageManager
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.app.ehealthai.R
import com.app.ehealthai.ui.activities.profile.UserProfileActivity
import com.app.ehealthai.utils.toast
import com.vansuita.pickimage.bean.PickResult
import com.vansuita.pickimage.bundle.PickSetup
import com.vansuita.pickimage.dialog.PickImageDialog
import com.vansuita.pickimage.listeners.IPickResult

import de.hdodenhof.circleimageview.CircleImageView

internal class AvatarClickListener internal constructor(private val activity: HomeActivity) : View.OnClickListener {
   override fun onClick(v: View) {

       // Without the permission, this click only starts the request and shows no dialog.
       if (ContextCompat.checkSelfPermission(activity,
                       Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
           ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA),
                   activity.PERMISSION_REQUEST_CAMERA)
       } else {

           // The picker lays the camera and gallery buttons side by side and uses the library's
           // own dialog rather than the system one.
           PickImageDialog.build(PickSetup().setTitle("Choose One")
                   .setCameraButtonText("Take Photo")
                   .setGalleryButtonText("Pick from gallery")
                   .setIconGravity(Gravity.LEFT)
                   .setButtonOrientation(LinearLayout.HORIZONTAL)
                   .setSystemDialog(false))
                   .setOnPickResult(object : IPickResult {
                       override fun onPickResult(r: PickResult) {

                           try {
                               // The bitmap goes into the shared static field first, so the avatar
                               // view and the profile update both read the same image.
                               UserProfileActivity.bitmapImage = r.bitmap
                               activity.findViewById<CircleImageView>(R.id.avatar).setImageBitmap(UserProfileActivity.bitmapImage)
                               activity.updateProfile()
                           } catch (ex: java.lang.Exception) {
                               // Any exception while setting the image or updating the profile
                               // ends here with a toast, and the stored bitmap may already have
                               // been replaced.
                               toast(activity, "Error: Try again")
                           }
                       }
                   })
                   .setOnPickCancel(PickCancelListener())
                   .show(activity.supportFragmentManager)
       }
    }
}
