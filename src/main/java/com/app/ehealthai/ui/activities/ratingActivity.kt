/*
 * Lets a patient rate a finished appointment with a doctor and send that rating to the server.
 * init reads the appointment details from the launching Intent and the logged-in user from
 * SharedPrefs, then fills in the doctor title and a reformatted appointment time, so it must run
 * after setContentView. The submit button reads the rating bar and comment box and sends them with
 * the stored session token and email through ratingRequest. Any response with a body ends on
 * MyAppointmentsActivityNew with result code 2, while back presses return to that list without a
 * result.
 */
package com.app.ehealthai.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.app.ehealthai.R
import com.app.ehealthai.models.responses.AddRatingResponse
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class ratingActivity : AppCompatActivity() {
    /**
     * Set from the stored user's id in init but not read anywhere in this class.
     */
    var pid: Int? = null
    var docName: String? = null
    var doctorId: String? = null
    var appointmentId: String? = null
    var patientId: String? = null
    var dateTime: String? = null
    var comments: String? = null
    var rating: String? = null
    var facilityName: String? = null
    var docSpeciality: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rating)
        init()
        findViewById<ImageView>(R.id.rate_now_back_btn).setOnClickListener {
            onBackPressed()
        }
        // The !! on doctorId, patientId, appointmentId, the stored user and the session token
        // throw if init found no value, so every launch must supply these extras.
        findViewById<Button>(R.id.submit_review).setOnClickListener {
            findViewById<ProgressBar>(R.id.progressBar2).visibility = View.VISIBLE
            comments = findViewById<EditText>(R.id.editText).text.toString()
            // RatingBar.rating is a Float, so three stars is sent as "3.0", not "3".
            rating = findViewById<RatingBar>(R.id.ratingBar2).rating.toString()
            val userData = SharedPrefs.getUserData(this)
            val sessionToken = SharedPrefs.getString(this, "sessionid")
            val patientEMail = userData!!.email
            ApiUtils.getAPIService(this).ratingRequest(doctorId!!,
                    patientId!!,
                    rating!!,
                    "review", comments!!,
                    appointmentId!!,
                    sessionToken!!, patientEMail.toString(), "PATIENT").enqueue(object :
                    Callback<AddRatingResponse> {
                override fun onFailure(call: Call<AddRatingResponse>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.progressBar2).visibility = View.GONE
                    // A network failure leaves the screen open, so the user can press submit
                    // again.
                    toast(this@ratingActivity, "Something went wrong")
                }

                override fun onResponse(call: Call<AddRatingResponse>, response: Response<AddRatingResponse>) {
                    findViewById<ProgressBar>(R.id.progressBar2).visibility = View.GONE
                    // An HTTP error status has no body: the screen stays for another try.
                    if (response.body() == null) {
                        toast(this@ratingActivity, "Something went wrong")
                        return
                    }
                    // Any status code other than 200 is reported as an existing rating, and both
                    // branches then navigate the same way.
                    if (response.body()!!.statuscode == 200) {
                        toast(this@ratingActivity, "Rating Added!")
                        val myAppointments = Intent(this@ratingActivity, MyAppointmentsActivityNew::class.java)
                        // patientId must be a whole-number string, or toInt throws
                        // NumberFormatException here.
                        myAppointments.putExtra("pid", patientId!!.toInt())
                        startActivity(myAppointments)
                        // Result code 2 is set on both paths before finish, so the caller cannot
                        // tell a new rating from a repeated one.
                        setResult(2)
                        finish()
                    } else {
                        toast(this@ratingActivity, "Rating already added")
                        val myAppointments = Intent(this@ratingActivity, MyAppointmentsActivityNew::class.java)
                        myAppointments.putExtra("pid", patientId!!.toInt())
                        startActivity(myAppointments)
                        setResult(2)
                        finish()
                    }
                }
            })
        }
    }

    fun init() {
        val userData = SharedPrefs.getUserData(this)
        pid = userData!!.id
        docName = intent.getStringExtra("doctorName")
        doctorId = intent.getStringExtra("doctorId")
        appointmentId = intent.getStringExtra("appointmentId")
        patientId = intent.getStringExtra("patientId")
        // A missing extra is concatenated as the text "null", which makes the parse below fail and
        // leaves date null.
        dateTime = intent.getStringExtra("apptDate") + " " + intent.getStringExtra("apptTime")
        findViewById<TextView>(R.id.thanks_doctor_title).text = "Dr. $docName"
        // The time extra must include seconds: a value like "14:30" does not match HH:mm:ss, so
        // parsing throws and is only logged.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var date: Date? = null
        try {
            date = formatter.parse(dateTime)
        } catch (e1: ParseException) {
            e1.printStackTrace()
        }

        // The newline splits the title into a day line and a 12-hour time line with an AM/PM
        // marker.
        val sdf = SimpleDateFormat("dd MMM yyyy \nhh:mm a")
        // Leave the time title unset when the appointment date could not be parsed
        if (date != null) {
            findViewById<TextView>(R.id.thanks_time_title).text = sdf.format(date).toString()
        }
    }

    override fun onBackPressed() {
        val myAppointments = Intent(this, MyAppointmentsActivityNew::class.java)
        // CLEAR_TOP removes any screens above an existing appointments screen in this task, so
        // back does not stack a second copy of the list.
        myAppointments.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(myAppointments)
        finish()
    }
}
