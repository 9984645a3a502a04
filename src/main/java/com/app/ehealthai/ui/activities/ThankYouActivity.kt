/*
 * Shows a booking confirmation built entirely from intent extras: doctor, speciality, time,
 * facility type and name, and map coordinates. The required "free" extra and the facility type
 * together choose the consultation title and the success image. Both the appointments button and
 * the back key open MyAppointmentsActivityNew with the patient id and CLEAR_TOP, then finish this
 * screen.
 */
package com.app.ehealthai.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.app.ehealthai.R
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast

class ThankYouActivity : AppCompatActivity(){
    var pid: Int?=null
    var docName:String? = null
    var docSpeciality:String? = null
    var dateTime:String? = null
    var facilityName:String? = null
    var facilitytype:String? = null
    var lat:String? = null
    var lon:String? = null
    /**
     * Set from the required "free" extra; "yes" marks a free booking.
     */
    var free =""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_thank_you)
        // A missing "free" extra makes this throw a NullPointerException, so callers must always
        // supply it.
        free= intent.getStringExtra("free")!!
        init()
    }
    fun init() {
        // The patient id comes from stored user data, and that data must exist or this throws.
        pid = SharedPrefs.getUserData(this)!!.id

        findViewById<Button>(R.id.go_to_my_appointments_btn).setOnClickListener {
            val intent_1 = Intent(this, MyAppointmentsActivityNew::class.java)
            intent_1.putExtra("pid", pid!!)
            // CLEAR_TOP removes the activities above an existing appointments screen in the task
            // instead of stacking a new one on top.
            intent_1.flags= Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent_1)
            finish()

        }
        findViewById<Button>(R.id.set_reminder_btn).setOnClickListener {
            toast(this,"Under development")
        }
        docName = intent.getStringExtra("doc_name")
        docSpeciality = intent.getStringExtra("doc_speciality")
        dateTime = intent.getStringExtra("date_time")
        facilityName = intent.getStringExtra("facilityName")
        facilitytype = intent.getStringExtra("facilitytype")
        lat = intent.getStringExtra("lat")
        lon = intent.getStringExtra("lon")

        findViewById<TextView>(R.id.thanks_doctor_title).text = docName
        findViewById<TextView>(R.id.thanks_doctor_specs).text = docSpeciality
        // A null facilitytype is not equal to "online", so it takes this branch and sets the title
        // text to null. Only a free online booking (free == "yes") is titled free.
        if(facilitytype!="online"){
            findViewById<TextView>(R.id.thanks_request_text_title_2).text = facilitytype
        } else if(free=="yes") {
            findViewById<TextView>(R.id.thanks_request_text_title_2).text = "Free Video Consultation"
        } else {
            findViewById<TextView>(R.id.thanks_request_text_title_2).text = "Video Consultation"
        }
        // For online bookings the location title keeps its layout text, as no facility name is
        // shown.
        if(facilitytype!="online"){
            findViewById<TextView>(R.id.thanks_loc_title).text = facilityName
        }

        // Set for every booking type. The URL is built from the raw extras, e.g. lat "24.86" and
        // lon "67.00" give q=24.86,67.00, and missing extras become the text "null".
        findViewById<TextView>(R.id.thanks_loc_title).setOnClickListener {
            val mapIntent1 = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://maps.google.com/maps?z=18&q=" + lat + "," + lon))

            startActivity(mapIntent1)
        }

        findViewById<TextView>(R.id.thanks_time_title).text = dateTime
        // The online success image appears only for a free online booking; paid online and all
        // other types get the walk-in image.
        if(facilitytype=="online" && free=="yes"){
            findViewById<ImageView>(R.id.true_img).setImageDrawable(resources.getDrawable(R.drawable.online_sucess))
        } else {
            findViewById<ImageView>(R.id.true_img).setImageDrawable(resources.getDrawable(R.drawable.walkin_sucess))
        }
    }

    /**
     * Does the same as the appointments button, but passes pid without the non-null assertion.
     */
    override fun onBackPressed() {
        val intent_1 = Intent(this, MyAppointmentsActivityNew::class.java)
        intent_1.putExtra("pid", pid)
        intent_1.flags= Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent_1)
        finish()
    }

}
