/*
 * Makes sure microphone and camera access are granted before opening VideoSessionActivity. init
 * runs once on creation and again on every button press. When both permissions are held, it
 * forwards the session url, taken from the intent's data or else its "url" extra, and finishes. If
 * one is missing, checkSelfPermission asks for both, and onRequestPermissionsResult does the same
 * forwarding once the user grants them.
 */
package com.app.ehealthai.ui.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.app.ehealthai.R

class AllowVideoPermissions : AppCompatActivity() {
    /**
     * Request code linking the permission request to its result handler; results with any other
     * code are ignored.
     */
    private val PERMISSION_REQ_ID = 22
    private val REQUESTED_PERMISSIONS =
        arrayOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_allow_permissions)
        findViewById<Button>(R.id.allowpermissions).setOnClickListener() {
            init()
        }
        init()
    }


    /**
     * The && stops at the first missing permission, so each call raises at most one request. For
     * example, with camera granted but audio denied, only the audio check runs and it requests
     * both.
     */
    fun init() {
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) && checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID)) {
    // Fall back to the "url" extra when the intent carries no data
    try {
        // A null data uri makes the !! throw, and that exception is what sends control to the
        // catch branch.
        val url = intent.data!!.toString()
        Log.e("Url ", url)
        val sessionIntent = Intent(this, VideoSessionActivity::class.java)
        sessionIntent.putExtra("url", url)
        startActivity(sessionIntent)
        finish()
            } catch (ex: Exception) {
                val url = intent.getStringExtra("url")
                Log.e("Url ", url)
                val sessionIntent = Intent(this, VideoSessionActivity::class.java)
                sessionIntent.putExtra("url", url)
                startActivity(sessionIntent)
                finish()
            }
        }

    }

    /**
     * Unlike the platform check, this one also asks for every entry in REQUESTED_PERMISSIONS under
     * requestCode when the permission is missing. It returns false at once, before the user
     * answers, so the result arrives later in onRequestPermissionsResult.
     */
    fun checkSelfPermission(permission: String, requestCode: Int): Boolean {
        if (ContextCompat.checkSelfPermission(this,
                        permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    REQUESTED_PERMISSIONS,
                    requestCode)
            return false
        }
        return true
    }


    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.i("TAG", "onRequestPermissionsResult " + grantResults.contentToString() + " " + requestCode)

        when (requestCode) {
            // grantResults follows the order of REQUESTED_PERMISSIONS, so index 0 is audio and
            // index 1 is camera; both must be granted to continue.
            PERMISSION_REQ_ID -> {
                // An interrupted request delivers empty arrays, which counts as not granted.
                if (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED && grantResults.getOrNull(1) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        val url = intent.data!!.toString()
                        Log.e("Url ", url)
                        val sessionIntent = Intent(this, VideoSessionActivity::class.java)
                        sessionIntent.putExtra("url", url)
                        startActivity(sessionIntent)
                        finish()
                    } catch (ex: Exception) {
                        val url = intent.getStringExtra("url")
                        Log.e("Url ", url)
                        val sessionIntent = Intent(this, VideoSessionActivity::class.java)
                        sessionIntent.putExtra("url", url)
                        startActivity(sessionIntent)
                        finish()
                    }
                } else {

                    // On denial the screen stays open, and pressing the button runs init again to
                    // re-request.
                    Log.i("TAG", "Need permissions " + REQUESTED_PERMISSIONS[0] + "/" + REQUESTED_PERMISSIONS[1])
                }
            }
        }

    }

}
