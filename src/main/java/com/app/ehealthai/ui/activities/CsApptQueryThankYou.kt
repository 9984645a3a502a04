/*
 * Shows the confirmation for a support query tied to an appointment. The query subject,
 * description and ticket id are shown together with the appointment's doctor, specialty, date,
 * time, details and doctor photo. All values come from intent extras and are read once in
 * onCreate. Several of the stored fields, such as roomId and rating, are kept in the activity but
 * are not displayed.
 */
package com.app.ehealthai.ui.activities

import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.app.ehealthai.R
import com.app.ehealthai.utils.convertTimeFormat
import com.bumptech.glide.Glide
import com.crashlytics.android.Crashlytics
import de.hdodenhof.circleimageview.CircleImageView
import io.fabric.sdk.android.Fabric

class CsApptQueryThankYou : AppCompatActivity() {

    /**
     * Every field starts as an empty string and is overwritten in onCreate from the matching
     * intent extra.
     */
    var doctorId: String = ""
    var doctorName: String = ""
    var appointmentId: String = ""
    var patientId: String = ""
    var roomId: String = ""
    var apptDate: String = ""
    var apptTime: String = ""
    var type: String = ""
    var facility: String = ""
    var apptstatus: String = ""
    var rating: String = ""
    var review: String = ""
    var image_name: String = ""
    var appointmentDescription: String = ""
    var specialty: String = ""
    var ratingdoc: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_csaptqty)
        // Each of these extras is asserted non-null, so the caller must supply every key. A single
        // missing key throws a NullPointerException as the screen opens.
        doctorId = intent.getStringExtra("doctorId")!!
        doctorName = intent.getStringExtra("doctorName")!!
        appointmentId = intent.getStringExtra("appointmentId")!!
        patientId = intent.getStringExtra("patientId")!!
        roomId = intent.getStringExtra("roomId")!!
        apptDate = intent.getStringExtra("apptDate")!!
        apptTime = intent.getStringExtra("apptTime")!!
        facility = intent.getStringExtra("facility")!!
        apptstatus = intent.getStringExtra("apptstatus")!!
        rating = intent.getStringExtra("rating")!!
        review = intent.getStringExtra("review")!!
        image_name = intent.getStringExtra("image_name")!!
        // The appointment details come from the key "descriptionn". This is separate from the
        // "description" extra, which holds the query text shown below.
        appointmentDescription = intent.getStringExtra("descriptionn")!!
        specialty = intent.getStringExtra("specialty")!!
        ratingdoc = intent.getStringExtra("ratingdoc")!!
        // Subject, description and ticketid are not asserted. If one is missing, setText(null)
        // leaves that TextView blank instead of crashing.
        findViewById<TextView>(R.id.subject).setText(intent.getStringExtra("subject"))
        findViewById<TextView>(R.id.description).setText(intent.getStringExtra("description"))
        findViewById<TextView>(R.id.tntxt).setText(intent.getStringExtra("ticketid"))
        findViewById<TextView>(R.id.my_appointment_doctor_name).setText("" + doctorName + " (" + specialty + ")")
        // Both the literal text "null" and an empty string fall back to "None". For example,
        // descriptionn = "null" displays None, while "Fever" displays Fever.
        if (appointmentDescription == null || appointmentDescription.equals("null") || appointmentDescription.equals("")) {
            findViewById<TextView>(R.id.details).setText("None")
        } else {
            findViewById<TextView>(R.id.details).setText(appointmentDescription)
        }
        findViewById<TextView>(R.id.my_appointment_date)!!.setText("Date: " + apptDate)
        findViewById<TextView>(R.id.my_appointment_time)!!.setText("Time:" + convertTimeFormat(apptTime, null))

        Log.e("Doc pic", image_name)
        // The photo URL is the profilepicd string resource followed by image_name. If loading
        // fails, doctor_icon is shown instead.
        Glide.with(this)
                .load(resources.getString(R.string.profilepicd) + image_name)
                .error(resources.getDrawable(R.drawable.doctor_icon))
                .into(findViewById<CircleImageView>(R.id.docimage))
        findViewById<ImageView>(R.id.csqty_back_btn).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.csqty_back_btn).setOnClickListener {
            finish()
        }
    }
}
