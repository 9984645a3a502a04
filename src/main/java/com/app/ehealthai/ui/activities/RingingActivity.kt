/*
 * Shows an incoming-call screen for a doctor: it loops a ringtone, vibrates while in the
 * foreground, and tells the server the call is ringing. Accepting stops the sound and opens
 * VideoCallActivity with the doctor id and a room id built from the user and doctor ids. Declining
 * stops the sound, sends an ending notification and a local "sendNotification" broadcast, then
 * finishes. A local "callEnd" broadcast also closes the screen. The `on` flag is shared by the
 * completion listener and every stop path, so a stopped ringtone is not restarted.
 */
package com.app.ehealthai.ui.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Vibrator
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.app.ehealthai.R
import com.app.ehealthai.models.responses.SendNotificationResponse
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RingingActivity : AppCompatActivity() {
    /**
     * Created in onCreate and released in onDestroy; every access sits in a try block that
     * swallows exceptions.
     */
    var mediaPlayer: MediaPlayer? = null
    var vibrator: Vibrator? = null
    /**
     * "1" keeps the ringtone looping; each stop path sets it to "0" first, so the completion
     * listener does not start playback again.
     */
    var on: String = "1"
    var doctorId: String = ""
    private val PERMISSION_REQ_ID = 22
    private val REQUESTED_PERMISSIONS = arrayOf(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA)
    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ringing)
        // Both extras are required; a missing one makes the !! throw a NullPointerException before
        // the screen is set up.
        doctorId = intent.getStringExtra("doctorId")!!
        val name = intent.getStringExtra("name")!!

        findViewById<TextView>(R.id.caller).text = "Dr. $name"

        val userModel = SharedPrefs.getUserData(this)!!
        // For example, user id 7 and doctor id 12 give "chat_7_12".
        val roomid="chat_${userModel.id}_$doctorId"
        mediaPlayer= MediaPlayer.create(this, R.raw.record_start)
        try {
        // Restarting the clip on completion while on is "1" makes a single sound file ring
        // continuously.
        mediaPlayer!!.setOnCompletionListener {
            if(on=="1")
            mediaPlayer!!.start()

        }
        mediaPlayer!!.start()
        }catch (e: Exception){}
        findViewById<ImageView>(R.id.buttonStartCall).setOnClickListener {


            try {
                on="0"
                mediaPlayer!!.stop()
            }catch (e: Exception){}
            var intent= Intent(applicationContext, VideoCallActivity::class.java)
            Log.e("roomId",roomid)
            intent.putExtra("doctorId", doctorId)
            intent.putExtra("roomId", roomid)
            startActivity(intent)
            finish()
        }

        // Each call requests both permissions whenever the one it checks is missing. Because of
        // the &&, a missing audio permission triggers one request and skips the camera check.
        if (checkSelfPermission(
                REQUESTED_PERMISSIONS[0],
                PERMISSION_REQ_ID
            ) && checkSelfPermission(
                REQUESTED_PERMISSIONS[1],
                PERMISSION_REQ_ID
            )
        ) {
            // While unclickable, the accept button ignores taps; onRequestPermissionsResult
            // enables it once both permissions are granted.
            findViewById<ImageView>(R.id.buttonStartCall).isClickable=true
        }
        else{
            findViewById<ImageView>(R.id.buttonStartCall).isClickable=false
        }

        findViewById<ImageView>(R.id.buttonEndCall).setOnClickListener {


            try {
                on="0"
                mediaPlayer!!.stop()
            }catch (e: Exception){}
            // The server is notified first, then local listeners get the doctor id, and only then
            // does the screen close.
            sendNotification(doctorId,"call Ending...")
            val intent = Intent("sendNotification")
            intent.putExtra("doctorId", doctorId)
            LocalBroadcastManager.getInstance(this@RingingActivity).sendBroadcast(intent)
            finish()
        }
        // Stays registered until onDestroy, or until a "callEnd" broadcast makes the receiver
        // unregister it through end().
        LocalBroadcastManager.getInstance(this).registerReceiver((callEndReceiver), IntentFilter("callEnd"));
        sendNotification(doctorId,"call Ringing...")
    }

    /**
     * Reacts to a "callEnd" broadcast by unregistering itself and closing the screen without
     * contacting the server.
     */
    private val callEndReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            end()
            finish()
        }
    }
    fun end(){
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callEndReceiver);
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callEndReceiver);
        try {
            on="0"
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
        }catch (e: Exception){}
        super.onDestroy()
        vibrator!!.cancel()
    }

    @SuppressLint("WrongConstant")
    override fun onPause() {
        // Vibration only runs while the screen is in the foreground, because onResume starts it
        // again.
        vibrator!!.cancel()
        super.onPause()
    }
    /**
     * Back presses are ignored, so the screen closes only through the two buttons, a "callEnd"
     * broadcast or the system.
     */
    override fun onBackPressed() {

    }
    @SuppressLint("WrongConstant")
    override fun onResume() {
        // The duration is in milliseconds, so one call vibrates for up to 100 seconds unless
        // onPause cancels it first.
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator?
        vibrator!!.vibrate(100000)
        super.onResume()
    }

    /**
     * Reads the session id and email from SharedPrefs and posts asynchronously with the role
     * "PATIENT". A response is only logged and a failure is ignored, so callers never wait on the
     * result.
     */
    fun sendNotification(doctorId: String, message: String) {
        Log.e("message", message)
        var userData = SharedPrefs.getUserData(this@RingingActivity)
        var sessionid = SharedPrefs.getString(this@RingingActivity, "sessionid")
        var email = userData!!.email.toString()

        val apiService = ApiUtils.getAPIService(this@RingingActivity)
        apiService.sendNotification(doctorId, message, sessionid!!, email, "PATIENT")
            .enqueue(object :
                Callback<SendNotificationResponse> {
                override fun onResponse(
                    call: Call<SendNotificationResponse>,
                    response: Response<SendNotificationResponse>
                ) {
                    Log.e("successful message", response.message())
                }

                override fun onFailure(call: Call<SendNotificationResponse>, t: Throwable) {

                }
            })


    }
    /**
     * Returns true if the permission is already granted. Otherwise it requests all
     * REQUESTED_PERMISSIONS under the given code and returns false, so the answer arrives later in
     * onRequestPermissionsResult.
     */
    fun checkSelfPermission(permission: String, requestCode: Int): Boolean {
        if (ContextCompat.checkSelfPermission(
                this,
                permission
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                REQUESTED_PERMISSIONS,
                requestCode
            )
            return false
        }
        return true
    }

    /**
     * Only PERMISSION_REQ_ID is handled; results for other request codes are only logged.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        Log.i("TAG", "onRequestPermissionsResult " + grantResults.contentToString() + " " + requestCode)

        when (requestCode) {
            PERMISSION_REQ_ID -> {
                // Indices follow REQUESTED_PERMISSIONS order: 0 is audio, 1 is camera. On denial
                // the button stays unclickable and only a log line is written; so it does when an
                // interrupted request delivers empty arrays.
                if (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED&&grantResults.getOrNull(1) == PackageManager.PERMISSION_GRANTED) {
                    findViewById<ImageView>(R.id.buttonStartCall).isClickable=true

                } else {
                    Log.i("TAG", "Need permissions " + Manifest.permission.RECORD_AUDIO + "/" + Manifest.permission.CAMERA)
                }
            }
        }


    }
}
