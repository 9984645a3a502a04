/*
 * Lets a patient raise a support ticket about one appointment, and shows that appointment's
 * details beside the form. onCreate copies sixteen string extras into fields, pre-fills the
 * subject and wires the submit button. Submit checks that the subject and description are not
 * empty. It then sends them to add_ticket with the session id, the stored email, the patient id
 * and the appointment id. A reply whose statuscode is 200 opens CsApptQueryThankYou with the
 * ticket text, the ticket id and the appointment fields, and closes this screen; every other
 * outcome re-enables submit and shows a generic toast.
 */
package com.app.ehealthai.ui.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.app.ehealthai.R
import com.app.ehealthai.models.responses.AddTicketResponse
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.convertTimeFormat
import com.app.ehealthai.utils.toast
import com.bumptech.glide.Glide
import com.crashlytics.android.Crashlytics
import com.google.android.material.snackbar.Snackbar

import de.hdodenhof.circleimageview.CircleImageView

import io.fabric.sdk.android.Fabric

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AppointmentCsQuery : AppCompatActivity() {
    /**
     * The appointment values from the launching intent are kept as fields so the asynchronous
     * ticket callback can still reach them and forward them to the thank-you screen.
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
        // Crash reporting is started before the layout is inflated, so failures in the extra reads
        // below are also covered.
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_acq)
        // Each extra is unwrapped with !!, so launching this screen without any one of these
        // sixteen keys throws a NullPointerException in onCreate.
        doctorId = intent.getStringExtra("doctorId")!!
        doctorName = intent.getStringExtra("doctorName")!!
        appointmentId = intent.getStringExtra("appointmentId")!!
        patientId = intent.getStringExtra("patientId")!!
        roomId = intent.getStringExtra("roomId")!!
        apptDate = intent.getStringExtra("apptDate")!!
        apptTime = intent.getStringExtra("apptTime")!!
        type = intent.getStringExtra("type")!!
        facility = intent.getStringExtra("facility")!!
        apptstatus = intent.getStringExtra("apptstatus")!!
        rating = intent.getStringExtra("rating")!!
        review = intent.getStringExtra("review")!!
        image_name = intent.getStringExtra("image_name")!!
        // This value is read under "description" but forwarded to the thank-you screen under
        // "descriptionn".
        appointmentDescription = intent.getStringExtra("description")!!
        specialty = intent.getStringExtra("specialty")!!
        ratingdoc = intent.getStringExtra("ratingdoc")!!
        val subject = findViewById<EditText>(R.id.subject)
        // The subject is only pre-filled and the user may edit it; for appointment id 42 it reads
        // "Appointment # 42".
        subject.setText("Appointment # " + appointmentId)
        findViewById<View>(R.id.acq_back_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })
        // A missing stored user makes data!! throw here. The email is read once and reused for
        // every submission from this screen.
        val data = SharedPrefs.getUserData(this)
        val sessionid = SharedPrefs.getString(this, "sessionid")
        val email: String = data!!.email.toString()
        findViewById<View>(R.id.submitquery).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The field is looked up again inside the click handler, so the submitted text
                // includes edits made after onCreate.
                val subject = findViewById<EditText>(R.id.subject)
                val subjectData = subject.text.toString()
                // Checks run in order: an empty subject stops the tap with an error on that field
                // before the description is looked at, so at most one error is shown per tap. Text
                // made only of spaces is not empty and passes.
                if (subjectData.isEmpty()) {
                    val subject = findViewById<EditText>(R.id.subject)
                    subject.error = "Subject is required"
                } else {
                    val description = findViewById<EditText>(R.id.description)
                    val descriptionData = description.text.toString()
                    if (descriptionData.isEmpty()) {
                        description.error = "Description is required"
                    } else {
                        findViewById<ProgressBar>(R.id.acqprogressBar).setVisibility(
                            View.VISIBLE
                        )
                        // Submit stays off until the answer comes, so one tap makes one ticket.
                        view?.isEnabled = false
                        // A service is obtained on each submission, with this activity as its
                        // context.
                        val apiService = ApiUtils.getAPIService(
                            this@AppointmentCsQuery
                        )
                        // The arguments go in the order add_ticket takes them: session id, email,
                        // the role "PATIENT", patient id, an empty string, appointment id, subject
                        // and description. A session id that was never stored makes sessionid!!
                        // throw at tap time.
                        apiService.add_ticket(
                            sessionid!!,
                            email,
                            "PATIENT",
                            patientId,
                            "",
                            appointmentId,
                            subject.getText().toString(),
                            description.getText().toString()
                        ).enqueue(object : Callback<AddTicketResponse?> {
                            override fun onFailure(call: Call<AddTicketResponse?>, t: Throwable) {
                                // On a transport failure the button and spinner are restored so
                                // the user can retry the same text.
                                view?.isEnabled = true
                                findViewById<ProgressBar>(R.id.acqprogressBar).setVisibility(
                                    View.INVISIBLE
                                )
                                toast(
                                    this@AppointmentCsQuery,
                                    "Something went wrong"
                                )
                            }

                            override fun onResponse(
                                call: Call<AddTicketResponse?>,
                                response: Response<AddTicketResponse?>
                            ) {
                                // Button and spinner are reset before the body is inspected, so
                                // whichever branch runs below, the form is usable again.
                                view?.isEnabled = true
                                findViewById<ProgressBar>(R.id.acqprogressBar).setVisibility(
                                    View.INVISIBLE
                                )
                                try {
                                    // Two checks must both pass: the HTTP call must succeed with a
                                    // non-null body, and the app-level statuscode inside that body
                                    // must also be 200.
                                    if (response.isSuccessful && response.body() != null) {
                                        val addTicketResponse = response.body()!!
                                        if (addTicketResponse.statuscode == 200) {
                                            findViewById<ProgressBar>(R.id.acqprogressBar).setVisibility(
                                                View.INVISIBLE
                                            )
                                            Snackbar.make(
                                                findViewById(android.R.id.content),
                                                "Ticket Generated Successfully.",
                                                Snackbar.LENGTH_SHORT
                                            ).show()
                                            val thankYouIntent = Intent(
                                                this@AppointmentCsQuery,
                                                CsApptQueryThankYou::class.java
                                            )
                                            // Subject and description are read again and given
                                            // labels, e.g. "Subject: Appointment # 42", so the
                                            // thank-you screen can show them as they are.
                                            val subject =
                                                findViewById<EditText>(R.id.subject)
                                            thankYouIntent.putExtra(
                                                "subject",
                                                "Subject: " + subject.text.toString()
                                            )
                                            val description =
                                                findViewById<EditText>(R.id.description)
                                            thankYouIntent.putExtra(
                                                "description",
                                                "Description: " + description.text.toString()
                                            )
                                            // If the body has no data object, data!! throws into
                                            // the catch below, which shows the toast instead of
                                            // opening the thank-you screen.
                                            thankYouIntent.putExtra(
                                                "ticketid",
                                                response.body()!!.data!!.ticketid
                                            )
                                            // The appointment fields are passed on under the same
                                            // keys they arrived with.
                                            thankYouIntent.putExtra("doctorId", doctorId)
                                            thankYouIntent.putExtra("doctorName", doctorName)
                                            thankYouIntent.putExtra("appointmentId", appointmentId)
                                            thankYouIntent.putExtra("patientId", patientId)
                                            thankYouIntent.putExtra("roomId", roomId)
                                            thankYouIntent.putExtra("apptDate", apptDate)
                                            thankYouIntent.putExtra("apptTime", apptTime)
                                            thankYouIntent.putExtra("facility", facility)
                                            thankYouIntent.putExtra("apptstatus", apptstatus)
                                            thankYouIntent.putExtra("rating", rating)
                                            thankYouIntent.putExtra("review", review)
                                            thankYouIntent.putExtra("ratingdoc", ratingdoc)
                                            thankYouIntent.putExtra("image_name", image_name)
                                            // The free-text appointment note goes out under
                                            // "descriptionn", separate from the "description"
                                            // extra above, which carries the ticket text.
                                            thankYouIntent.putExtra("descriptionn", appointmentDescription)
                                            thankYouIntent.putExtra("specialty", specialty)
                                            // finish() removes this form from the back stack, so
                                            // pressing Back on the thank-you screen does not
                                            // return to a ticket that was already sent.
                                            startActivity(thankYouIntent)
                                            finish()
                                        } else {
                                            findViewById<ProgressBar>(R.id.acqprogressBar).setVisibility(
                                                View.INVISIBLE
                                            )
                                            // A missing error body or a body without a data object
                                            // throws here, and the catch below then shows the same
                                            // toast.
                                            JSONObject(
                                                response.errorBody()!!.string()
                                            )
                                                .getJSONObject("data")
                                            toast(
                                                this@AppointmentCsQuery,
                                                "Something went wrong"
                                            )
                                        }
                                    } else {
                                        // This branch covers a non-2xx HTTP status or an empty
                                        // body. Its error body is read the same way as in the
                                        // branch above.
                                        findViewById<ProgressBar>(R.id.acqprogressBar).setVisibility(
                                            View.INVISIBLE
                                        )
                                        JSONObject(response.errorBody()!!.string())
                                            .getJSONObject("data")
                                        toast(
                                            this@AppointmentCsQuery,
                                            "Something went wrong"
                                        )
                                    }
                                } catch (e: Exception) {
                                    // The catch gathers JSON errors and failed !! unwraps from the
                                    // branches above. The button was already re-enabled at the top
                                    // of onResponse.
                                    findViewById<ProgressBar>(R.id.acqprogressBar).setVisibility(
                                        View.INVISIBLE
                                    )
                                    toast(
                                        this@AppointmentCsQuery,
                                        "Something went wrong"
                                    )
                                }
                            }
                        })
                    }
                }
            }

        })
        // This local shadows the doctorName field, so the field must be reached through
        // this.doctorName. The result reads as the name followed by the specialty in parentheses.
        val doctorName = findViewById<TextView>(R.id.my_appointment_doctor_name)
        doctorName.text = this.doctorName + " (" + specialty + ")"
        // A missing description arrives as "null" or an empty string
        if (appointmentDescription.equals("null") || appointmentDescription.equals("")) {
            val details = findViewById<TextView>(R.id.details)
            details.text = "None"
        } else {
            val details = findViewById<TextView>(R.id.details)
            details.text = appointmentDescription
        }
        // The date is shown exactly as it arrived in the extra; only the time below goes through
        // convertTimeFormat.
        val date = findViewById<TextView>(R.id.my_appointment_date)
        date.text = "Date: " + apptDate
        val time = findViewById<TextView>(R.id.my_appointment_time)
        time.text = "Time:" + convertTimeFormat(apptTime, null)
        Log.e("Doc pic", image_name)
        // The picture URL is the profilepicd string resource with image_name appended. If loading
        // fails, the doctor_icon drawable is shown instead.
        Glide.with(this)
            .load(resources.getString(R.string.profilepicd) + image_name)
            .error(resources.getDrawable(R.drawable.doctor_icon))
            .into(findViewById<CircleImageView>(R.id.docimage))
    }
}
