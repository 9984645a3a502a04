package com.app.ehealthai.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.app.ehealthai.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget

class splashScreen : AppCompatActivity() {

    /**
     * Must equal the code checked in onActivityResult, which ignores results that carry any other
     * code.
     */
    var ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE  = 2323

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        val target = GlideDrawableImageViewTarget(findViewById<ImageView>(R.id.gif))
        Glide.with(this)
            .load(R.raw.loaderwhite)
            .into(target)

        // Only API 29 and above check the overlay permission; older versions go straight to login.
        if(Build.VERSION.SDK_INT > 28) { //Android 10 and higher as 28 (9.0 Pie)
            //check overlay permission
            if(!Settings.canDrawOverlays(this))
            {
                //If overlay permission not granted, request permission
                RequestPermission()
            } else {
                //If overlay permission granted, proceed to the login screen
                Handler().postDelayed({
                    val intent = Intent(this, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                }, 2000)

            }
        } else {
            //Android 9 pie and below as 28, it does not prompt user for permission
            Handler().postDelayed({
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }, 2000)

        }
    }
    // Request permission if overlay permission not granted
    private fun RequestPermission() {

        // The only caller runs on API 29 and above, so this check always holds there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Open the settings screen to grant the draw over permission.
            val intent = Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()))
            //Request permission via startActivityForResult
            startActivityForResult(intent,
                ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE)
        }
    }

    //Handle the result of the permission request
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Both branches are the same: login opens after 2000 ms whether or not the
                // permission was granted.
                if (!android.provider.Settings.canDrawOverlays(this)) {
                    Handler().postDelayed({
                        val intent = Intent(this, LoginActivity::class.java)
                        startActivity(intent)
                        finish()
                    }, 2000)
                }else{
                    Handler().postDelayed({
                        val intent = Intent(this, LoginActivity::class.java)
                        startActivity(intent)
                        finish()
                    }, 2000)
                }
            }
        }


    }
}
