/*
 * Shows a summary of a chosen doctor slot, checks whether the patient has a verified phone number,
 * and then either books the appointment or sends the user to TakePhoneNumber to supply a number.
 * onCreate reads the "free" extra and calls init, which copies the booking details from the
 * launching intent into fields, formats the date line, wires the buttons and starts two background
 * fetches whose results only go into SharedPrefs. onResume asks the server for the phone status
 * and sets storedphonumber, and the submit handler reads that field to choose between booking now
 * and opening the phone screen. A successful booking opens PaymentSelectionActivity for a paid
 * online visit, or ThankYouActivity otherwise. Separately, the user can pick a gallery image, give
 * it a title in a dialog and upload it as a patient file tagged with the spinner's document type.
 */
package com.app.ehealthai.ui.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.app.ehealthai.R
import com.app.ehealthai.models.responses.JazzCashConfigurationsResponse
import com.app.ehealthai.models.responses.JazzCashPaymentMethodsResponse
import com.app.ehealthai.models.responses.MakeAppointmentResponse
import com.app.ehealthai.models.responses.PhoneNumberStatusResponse
import com.app.ehealthai.models.responses.UploadPatientFileResponse
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast

import java.io.File
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_appointment_confirmation.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Most fields are filled from intent extras in init and passed on unchanged to the next screen. A
 * missing extra stays null until some step uses it with !!.
 */
class AppointmentConfirmationActivity : AppCompatActivity() {

    var doctorId:String?=null
    /**
     * Not an extra: init fills it from the stored user's id. onResume, submit and the upload path
     * all dereference it.
     */
    var patientId:String?=null
    var appointmentDate:String?=null
    var facilityId:String?=null
    var specialtyId:String?=null
    var startTime:String?=null
    var interval:String?=null
    /**
     * Read from the description field when a button is clicked, just before it is submitted or
     * handed to TakePhoneNumber.
     */
    var description:String?=null
    /**
     * Appended verbatim as the second line of time_title.
     */
    var wholeTime:String?=null
    var doctorName:String?=null
    var doctorSpeciality:String?=null
    var facilityName:String?=null
    var appType:String?=null
    var lat:String?=null
    var lon:String?=null
    var fee:String?=null
    /**
     * Compared against "yes" in onCreate and "no" in submitAppointment. The empty start value is
     * always overwritten in onCreate, where a missing extra throws instead.
     */
    var free:String=""
    var currency:String?=null
    /**
     * Request code for the image chooser, matched in onActivityResult.
     */
    private var GALLERY_REQUEST = 0
    /**
     * Labels shown in doc_type_spinner. onActivityResult maps the selected label to a server code
     * by exact text, so a renamed label here needs the matching change there.
     */
    var list: ArrayList<String> = ArrayList()
    /**
     * Request code for the storage permission prompt, checked in onRequestPermissionsResult.
     */
    private var MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1
    /**
     * Name of the last picked file. It is set before the upload starts, but it is shown in
     * selected_file_name only after the server answers 200.
     */
    var fileName:String?=null
    /**
     * Starts true and is cleared right after the first prompt is issued, so this activity instance
     * asks for storage permission at most once, whether from init or from
     * onRequestPermissionsResult.
     */
    private var permissionToggle:Boolean=true
    /**
     * The verified number from onResume, stored without a leading "+". Empty means no verified
     * number, which makes submit go to TakePhoneNumber instead of booking. It is also sent in two
     * argument positions of makeAppointment.
     */
    var storedphonumber:String=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appointment_confirmation)
        // The !! throws if the launching intent has no "free" extra, before init runs.
        free = intent.getStringExtra("free")!!
        // Only the exact text "yes" reveals the free-request banner. Any other value leaves the
        // banner as the layout defines it.
        if(free.equals("yes")){
            request_text_title_0.visibility = View.VISIBLE
        }
        // init must come before onResume, which the lifecycle guarantees, because it fills
        // patientId, and onResume dereferences patientId with !!.
        init()
        initDocTypeSpinner()
    }

    /**
     * This runs each time the screen comes to the front, for example when the user returns from
     * TakePhoneNumber. The phone status is therefore fetched again, and storedphonumber reflects a
     * number that was just verified.
     */
    override fun onResume() {
        super.onResume()
        val userData = SharedPrefs.getUserData(this)
        val sessionId = SharedPrefs.getString(this, "sessionid")
        // Both the saved user and the "sessionid" entry must exist; the !! calls throw here
        // otherwise.
        val username = userData!!.email.toString()
        Log.e("patientId ", patientId)
        progressBar.visibility = View.VISIBLE
        // Identifies the patient by id and authenticates with the session id, the user's email as
        // the username and the fixed user type "PATIENT".
        val call = ApiUtils.getAPIService(this).get_patient_verified_phno(
            patientId = patientId!!,
            sessionid = sessionId!!,
            username = username, usertype = "PATIENT"
        )

        // Retrofit on Android delivers these callbacks on the main thread, so the views can be
        // changed directly.
        call.enqueue(object : Callback<PhoneNumberStatusResponse> {
            override fun onFailure(call: Call<PhoneNumberStatusResponse>, t: Throwable) {
                progressBar.visibility = View.INVISIBLE
                toast("Something went wrong")
            }

            override fun onResponse(
                call: Call<PhoneNumberStatusResponse>,
                response: Response<PhoneNumberStatusResponse>
            ) {
                progressBar.visibility = View.INVISIBLE
                try {
                    // There are three outcomes. An HTTP success with statuscode 200 inspects the
                    // phone status. An HTTP success with another statuscode toasts the body's
                    // message. An HTTP error parses the error body as JSON.
                    if (response.isSuccessful && response.body() != null) {
                        if (response.body()!!.statuscode == 200) {
                            progressBar.visibility = View.INVISIBLE
                            // Only the exact status "verified" shows the change-number row. Each
                            // such response sets a new click listener, which replaces the one set
                            // on an earlier resume.
                            if (response.body()!!.data.status.equals("verified")) {
                                changemycontactno.visibility = View.VISIBLE
                                changemycontactnodis.visibility = View.VISIBLE
                                changemycontactntxt.visibility = View.VISIBLE
                                // The server's number carries no plus sign; the display adds one,
                                // so "12345" is shown as "+12345".
                                storedphonumber = response.body()!!.data.phoneno
                                changemycontactnodis.text = "+" + storedphonumber
                                // The change-number button hands the whole booking to
                                // TakePhoneNumber with "from" set to "chphno" and the current
                                // number in "sphno". The submit path's hand-off sends both of
                                // these extras empty instead.
                                changemycontactno.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View) {
                                        if (findViewById<EditText>(R.id.description_text).text.toString() != null) {
                                            description =
                                                findViewById<EditText>(R.id.description_text).text.toString()
                                        } else {
                                            description = "None"
                                        }
                                        val intent = Intent(
                                            this@AppointmentConfirmationActivity,
                                            TakePhoneNumber::class.java
                                        )
                                        // The !! calls throw here if the matching extras were
                                        // missing when the activity was launched.
                                        intent.putExtra("doctorId", doctorId!!)
                                        intent.putExtra("patientId", patientId!!)
                                        intent.putExtra("appointmentDate", appointmentDate!!)
                                        intent.putExtra("startTime", startTime!!)
                                        intent.putExtra("interval", interval!!)
                                        intent.putExtra("description", description!!)
                                        intent.putExtra("appType", appType!!)
                                        // date_time and doc_name are copied from the displayed
                                        // text, so the next screen receives the already formatted
                                        // strings.
                                        intent.putExtra("date_time", time_title.text.toString())
                                        intent.putExtra("doc_name", doctor_title.text.toString())
                                        intent.putExtra("doc_speciality", doctorSpeciality)
                                        intent.putExtra("facilityName", facilityName)
                                        intent.putExtra("lat", lat)
                                        intent.putExtra("lon", lon)
                                        intent.putExtra("fee", fee)
                                        intent.putExtra("free", free)
                                        intent.putExtra("currency", currency)
                                        intent.putExtra("facilityId", facilityId)
                                        intent.putExtra("specialtyId", specialtyId)
                                        intent.putExtra("sphno", storedphonumber)
                                        intent.putExtra("from", "chphno")
                                        startActivity(intent)
                                    }
                                })

                            } else {
                                // Only the button is hidden here; the number label and its caption
                                // keep whatever visibility they had. Clearing storedphonumber
                                // makes the next submit go to TakePhoneNumber.
                                changemycontactno.visibility = View.GONE
                                storedphonumber = ""
                            }
                        } else {

                            progressBar.visibility = View.INVISIBLE
                            // errorBody() is null when the HTTP response was successful, so the
                            // server's message is read from the body.
                            toast(response.body()!!.data.message)
                        }
                    } else {
                        progressBar.visibility = View.INVISIBLE
                        // The error body is expected to be JSON with a "data" object holding
                        // "error". If any part is missing or the body is not JSON, the exception
                        // is caught below and only the progress bar is hidden.
                        val body = response.errorBody()!!.string()
                        val jsonObject = JSONObject(body)
                        val jsonObject1 = jsonObject.getJSONObject("data")
                        toast(jsonObject1.getString("error"))
                    }
                } catch (e: Exception) {
                    // Any exception in the handling above ends silently, with no message, apart
                    // from hiding the progress bar.
                    progressBar.visibility = View.INVISIBLE
                }

            }
        })

    }

    /**
     * Replaces list with three fixed labels, shown in this order. The spinner selects the first
     * one, "Lab Report", until the user changes it.
     */
    fun initDocTypeSpinner(){
        list = ArrayList()
        list.add("Lab Report")
        list.add("X-Ray/CT Scan")
        list.add("Miscellaneous")
       val adapter =  ArrayAdapter(this, android.R.layout.simple_spinner_item, list)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val sItems = findViewById<Spinner>(R.id.doc_type_spinner)
        sItems.adapter = adapter
    }

    fun init(){

        // While a finger is on the description field, the parent view is told not to intercept the
        // touch, so the field can scroll its own text. On ACTION_UP the parent may intercept
        // again. Returning false lets the EditText still handle the event normally.
        findViewById<EditText>(R.id.description_text).setOnTouchListener { view, motionEvent ->
            when(view.id){
                R.id.description_text ->{
                    view.parent.requestDisallowInterceptTouchEvent(true)
                    // Masking with ACTION_MASK removes the pointer-index bits, so the pointer
                    // variants of an action compare equal to the base action.
                    when(motionEvent.action and MotionEvent.ACTION_MASK){
                        MotionEvent.ACTION_UP ->{
                            view.parent.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                }
            }
            false
        }

        // Without storage read permission, the image button starts disabled and one prompt is
        // requested. onRequestPermissionsResult enables the button once the permission is granted.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {

                select_image_btn.isEnabled = false
                if (permissionToggle) {
                    runOnUiThread(Runnable {
                        ActivityCompat.requestPermissions(
                            this,
                            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE
                        )
                        // Clearing the flag here stops onRequestPermissionsResult from prompting
                        // again after a denial.
                        permissionToggle = false
                    })
                }
        } else {
            select_image_btn.isEnabled = true
        }

        confirm_appointment_back_btn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })

        // Any missing extra reads as null. doctorId, appointmentDate, startTime, interval,
        // appType, fee, facilityId and specialtyId are later used with !!, so a missing one throws
        // at that point.
        doctorId = intent.getStringExtra("doctorId")
        doctorName = intent.getStringExtra("doctorName")
        appointmentDate = intent.getStringExtra("appointmentDate")
        facilityId = intent.getStringExtra("facilityId")
        specialtyId = intent.getStringExtra("specialtyId")
        facilityName = intent.getStringExtra("facilityName")
        startTime = intent.getStringExtra("startTime")
        interval = intent.getStringExtra("interval")
        wholeTime = intent.getStringExtra("wholeTime")
        doctorSpeciality = intent.getStringExtra("doctor_speciality")
        appType = intent.getStringExtra("appType")
        lat = intent.getStringExtra("lat")
        lon = intent.getStringExtra("lon")
        fee = intent.getStringExtra("fee")
        currency = intent.getStringExtra("currency")
        // appType is inserted verbatim, so "online" gives "Your online appointment with".
        if(appType.equals("online")){
            request_text_title_1.text = "Your " +appType+" appointment with"
        }else{
            request_text_title_1.text = "Your " +appType+" appointment with"
        }
        val userData = SharedPrefs.getUserData(this)
        // The patient id comes from the stored login data, not from the intent.
        this.patientId = userData!!.id.toString()
        doctor_title.text = "Dr."+doctorName
        // appointmentDate must have three dash-separated integer parts in year-month-day order.
        // Fewer parts or non-numeric text throws here, inside init.
        val date = appointmentDate!!.split("-")
        val calendar = Calendar.getInstance()
        // Calendar months count from zero, so the month part is lowered by one. For example, "03"
        // becomes index 2, which is March.
        calendar.set(Integer.parseInt(date[0]), Integer.parseInt(date[1])-1, Integer.parseInt(date[2]))
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; resolveDay shifts it down to an
        // array index.
        val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
        // The first line reads "<weekday> <day part as given> <month name>, <year part>". The day
        // keeps any leading zero from the string, and the second line is wholeTime.
        time_title.text = resolveDay(dayOfWeek)+" "+date[2]+" "+resolveMonth(Integer.parseInt(date[1])-1)+", "+date[0]+"\n"+wholeTime
        // A non-empty storedphonumber books directly. An empty one opens TakePhoneNumber with the
        // booking details so that a number can be supplied first.
        submit_btn.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
              //api call - submit appointment
                if(!storedphonumber.equals("")) {
                    if (findViewById<EditText>(R.id.description_text).text.toString() != null) {
                        description =
                            findViewById<EditText>(R.id.description_text).text.toString()
                    } else {
                        description = "None"
                    }
                    // This catch sees only exceptions thrown before the request is queued, such as
                    // a !! on a null field. Server replies are handled in submitAppointment's
                    // callback.
                    try {
                        if (appType!!.equals("online")) {
                            progressBar.visibility = View.VISIBLE
                            submitAppointment(
                                doctorId!!,
                                patientId!!,
                                appointmentDate!!,
                                startTime!!,
                                interval!!,
                                description!!,
                                appType!!
                            )
                        } else {
                            progressBar.visibility = View.VISIBLE
                            submitAppointment(
                                doctorId!!,
                                patientId!!,
                                appointmentDate!!,
                                startTime!!,
                                interval!!,
                                description!!,
                                appType!!
                            )
                        }
                    } catch (e: Exception) {
                        toast("You already have appointment in this date")
                    }
                }else{
                    if (findViewById<EditText>(R.id.description_text).text.toString() != null) {
                        description =
                            findViewById<EditText>(R.id.description_text).text.toString()
                    } else {
                        description = "None"
                    }
                    // This carries the same extras as the change-number hand-off in onResume,
                    // except that "sphno" and "from" are empty.
                    val intent = Intent(this@AppointmentConfirmationActivity,TakePhoneNumber::class.java)
                    intent.putExtra("doctorId", doctorId!!)
                    intent.putExtra("patientId", patientId!!)
                    intent.putExtra("appointmentDate", appointmentDate!!)
                    intent.putExtra("startTime", startTime!!)
                    intent.putExtra("interval", interval!!)
                    intent.putExtra("description", description!!)
                    intent.putExtra("appType", appType!!)
                    intent.putExtra("date_time", time_title.text.toString())
                    intent.putExtra("doc_name", doctor_title.text.toString())
                    intent.putExtra("doc_speciality", doctorSpeciality)
                    intent.putExtra("facilityName", facilityName)
                    intent.putExtra("lat", lat)
                    intent.putExtra("lon", lon)
                    intent.putExtra("fee", fee)
                    intent.putExtra("free", free)
                    intent.putExtra("currency", currency)
                    intent.putExtra("facilityId", facilityId)
                    intent.putExtra("specialtyId", specialtyId)
                    intent.putExtra("sphno","")
                    intent.putExtra("from","")
                    startActivity(intent)
                }
            }
        })
        findViewById<Button>(R.id.select_image_btn).setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                // The pick returns a content URI from external image storage. The chooser result
                // arrives in onActivityResult under GALLERY_REQUEST.
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                intent.setType("image/*")
                startActivityForResult(Intent.createChooser(intent,"Selected File"), GALLERY_REQUEST)
            }
        })
        // Both fetches run without waiting and only store their results in SharedPrefs; nothing on
        // this screen reads those values. Their network failures are ignored.
        getjazzcashconfigurations()
        getjazzcashpaymentmethods()
    }

    /**
     * Saves each returned configuration entry under its key_name with value_name as the value.
     */
    fun getjazzcashconfigurations(){
        val userData = SharedPrefs.getUserData(this)
        val sessionId = SharedPrefs.getString(this, "sessionid")
        val username = userData!!.email.toString()
        val call = ApiUtils.getAPIService(this).jazzcash_configurations(sessionId!!,username,"PATIENT")
        call.enqueue(object : Callback<JazzCashConfigurationsResponse> {
            // A network failure is ignored: no message is shown and nothing is saved.
            override fun onFailure(call: Call<JazzCashConfigurationsResponse>, t: Throwable) {
            }
            override fun onResponse(
                call: Call<JazzCashConfigurationsResponse>,
                response: Response<JazzCashConfigurationsResponse>
            ) {
                try {
                    if (response.isSuccessful && response.body() != null) {
                        // statuscode is converted with toInt, so a non-numeric code throws. The
                        // outer catch then shows "Error: Try again" followed by the exception
                        // text.
                        if (response.body()!!.statuscode.toInt().equals(200)) {
                            val data = response.body()!!.data!!
                            // A null configurations list makes the !! throw, which ends in the
                            // outer catch's error toast.
                            for(i in data.configurations!!){
                                SharedPrefs.save(this@AppointmentConfirmationActivity,i.key_name, i.value_name)
                                Log.e("CONFIGS",i.key_name)
                            }
                        } else {

                            // A message is shown only from a JSON error body with a top-level
                            // "message". If the body is missing or that key is absent, the fixed
                            // invalid-user text is shown instead.
                            if (response.errorBody() != null) {
                                val body = response.errorBody()!!.string()
                                val jsonObject = JSONObject(body)
                                try {
                                    toast(jsonObject.getString("message"))
                                } catch (e: Exception) {
                                    toast("Invalid User or Password is not correct!")
                                }
                            } else {
                                toast("Invalid User or Password is not correct!")
                            }
                        }
                    } else {

                        if (response.errorBody() != null) {
                            val body = response.errorBody()!!.string()
                            val jsonObject = JSONObject(body)
                            try {
                                toast(jsonObject.getString("message"))
                            } catch (e: Exception) {
                                toast("Invalid User or Password is not correct!")
                            }
                        } else {
                            toast("Invalid User or Password is not correct!")
                        }
                    }
                } catch (e: Exception) {
                    // The exception's own text is appended to the message, so JSON parse errors
                    // from the branches above surface in the toast.
                    toast("Error: Try again" + e.toString())

                }

            }
        })
    }

    /**
     * Works like getjazzcashconfigurations, but each entry in the response's configurations list
     * is saved with its shortcode as the key and its paymentname as the value.
     */
    fun getjazzcashpaymentmethods(){
        val userData = SharedPrefs.getUserData(this)
        val sessionId = SharedPrefs.getString(this, "sessionid")
        val username = userData!!.email.toString()
        val call = ApiUtils.getAPIService(this).jazzcash_payment_methods(sessionId!!,username,"PATIENT")
        call.enqueue(object : Callback<JazzCashPaymentMethodsResponse> {
            // A network failure is ignored, as in the configurations fetch.
            override fun onFailure(call: Call<JazzCashPaymentMethodsResponse>, t: Throwable) {
            }
            override fun onResponse(
                call: Call<JazzCashPaymentMethodsResponse>,
                response: Response<JazzCashPaymentMethodsResponse>
            ) {
                try {
                    if (response.isSuccessful && response.body() != null) {
                        if (response.body()!!.statuscode.toInt().equals(200)) {
                            val data = response.body()!!.data!!
                            // A null list throws through the !! and is reported by the outer catch
                            // with the exception text.
                            for(i in data.configurations!!){
                                SharedPrefs.save(this@AppointmentConfirmationActivity,i.shortcode, i.paymentname)
                                Log.e("CONFIGS ",i.shortcode+" "+i.paymentname)
                            }
                        } else {

                            if (response.errorBody() != null) {
                                val body = response.errorBody()!!.string()
                                val jsonObject = JSONObject(body)
                                try {
                                    toast(jsonObject.getString("message"))
                                } catch (e: Exception) {
                                    toast("Invalid User or Password is not correct!")
                                }
                            } else {
                                toast("Invalid User or Password is not correct!")
                            }
                        }
                    } else {

                        if (response.errorBody() != null) {
                            val body = response.errorBody()!!.string()
                            val jsonObject = JSONObject(body)
                            try {
                                toast(jsonObject.getString("message"))
                            } catch (e: Exception) {
                                toast("Invalid User or Password is not correct!")
                            }
                        } else {
                            toast("Invalid User or Password is not correct!")
                        }
                    }
                } catch (e: Exception) {
                    toast("Error: Try again" + e.toString())

                }

            }
        })
    }

    /**
     * The slot details come in as parameters, but fee, free, facilityId, specialtyId and
     * storedphonumber are read from the fields.
     */
    fun submitAppointment(doctorId:String, patientId:String, date:String, time:String,
                          interval:String, description:String, appType:String){
        val userData = SharedPrefs.getUserData(this)
        val sessionId = SharedPrefs.getString(this, "sessionid")
        val username = userData!!.email.toString()
        // Logs the request's identifying values, including the username and description, at error
        // level.
        Log.e("DATAAAAAAAAAAAAAAA ",username+" "+"PATIENT "+doctorId+" "+date+" "+patientId+" "+fee+" "+time+" "+description+" "+appType+" "+free)
        // fee, facilityId and specialtyId must have come in with the intent, or the !! throws before
        // the request is made. free is sent exactly as it was received.
        val call = ApiUtils.getAPIService(this).makeAppointment(doctorId, date, patientId, fee!!,time, description, appType, sessionId!!, username, "PATIENT",free,facilityId!!,specialtyId!!,storedphonumber,storedphonumber)
        // The caller has already shown the progress bar; every branch below hides it again.
        call.enqueue(object : Callback<MakeAppointmentResponse> {
            override fun onFailure(call: Call<MakeAppointmentResponse>, t: Throwable) {
                progressBar.visibility = View.INVISIBLE
                toast("Something went wrong")
            }

            override fun onResponse(
                call: Call<MakeAppointmentResponse>,
                response: Response<MakeAppointmentResponse>
            ) {
                progressBar.visibility = View.INVISIBLE
                try {
                    if (response.isSuccessful && response.body() != null) {
                        if (response.body()!!.statuscode == 200) {
                            progressBar.visibility = View.INVISIBLE
                            // A booking counts as made only when the message exactly equals
                            // "Appointment has been set". Any other message on a 200 reply is
                            // toasted, and the user stays on this screen.
                            if (response.body()!!.data.message.equals("Appointment has been set")) {

                                // Only an online visit with free equal to "no" goes to payment.
                                // For example, appType "online" with free "yes" goes straight to
                                // ThankYouActivity, and so does any appType other than "online",
                                // whatever free is.
                                if (appType.equals("online")&&free.equals("no")) {
                                    val intent = Intent(this@AppointmentConfirmationActivity, PaymentSelectionActivity::class.java)
                                    // The finish call after startActivity removes this screen, so
                                    // Back does not return to the confirmation once the booking
                                    // exists.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    intent.putExtra("date_time", time_title.text.toString())
                                    intent.putExtra("doc_name", doctor_title.text.toString())
                                    intent.putExtra("doc_speciality", doctorSpeciality)
                                    intent.putExtra("facilityName", facilityName)
                                    intent.putExtra("facilitytype", appType)
                                    intent.putExtra("lat", lat)
                                    intent.putExtra("lon", lon)
                                    // The server's appointment id lets the payment screen tie its
                                    // payment to this booking.
                                    intent.putExtra("aptid", response.body()!!.data.appointment_id)
                                    intent.putExtra("fee", fee)
                                    intent.putExtra("currency", currency)
                                    intent.putExtra("doctorId", doctorId)
                                    intent.putExtra("patientId", patientId)
                                    // In this block doctorId, patientId, interval, description and
                                    // appType are the method parameters, while appointmentDate and
                                    // startTime are read from the fields.
                                    intent.putExtra("appointmentDate", appointmentDate)
                                    intent.putExtra("startTime", startTime)
                                    intent.putExtra("interval", interval)
                                    intent.putExtra("description", description)
                                    intent.putExtra("appType", appType)

                                    startActivity(intent)
                                    finish()
                                }else{
                                    // ThankYouActivity receives the display strings and "free" but
                                    // no appointment id.
                                    val intent = Intent(this@AppointmentConfirmationActivity, ThankYouActivity::class.java)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    intent.putExtra("date_time", time_title.text.toString())
                                    intent.putExtra("doc_name", doctor_title.text.toString())
                                    intent.putExtra("doc_speciality", doctorSpeciality)
                                    intent.putExtra("facilityName", facilityName)
                                    intent.putExtra("facilitytype", appType)
                                    intent.putExtra("lat", lat)
                                    intent.putExtra("lon", lon)
                                    intent.putExtra("free",free)
                                    startActivity(intent)
                                    finish()
                                }
                            }else{
                                toast(response.body()!!.data.message.toString())
                            }
                        } else {

                            progressBar.visibility = View.INVISIBLE
                            // errorBody() is null when the HTTP response was successful, so the
                            // server's message is read from the body.
                            toast(response.body()!!.data.message.toString())
                        }
                    } else {
                        progressBar.visibility = View.INVISIBLE
                        // This expects the same {"data":{"error":...}} shape as the phone status
                        // call; anything else ends in the catch below.
                        val body = response.errorBody()!!.string()
                        val jsonObject = JSONObject(body)
                        val jsonObject1 = jsonObject.getJSONObject("data")
                        toast(jsonObject1.getString("error"))
                    }
                } catch (e: Exception) {
                    // Any exception in the reply handling shows the duplicate-booking text,
                    // whatever the actual cause was.
                    progressBar.visibility = View.INVISIBLE
                    toast("Appointment already booked on selected date")
                }

            }
        })
    }

    /**
     * Expects a zero-based month index, 0 for January up to 11 for December. Any other value
     * throws ArrayIndexOutOfBoundsException.
     */
    fun resolveMonth(month:Int): String {
        return arrayOf(
            "January",
            "February",
            "March",
            "April",
            "May",
            "June",
            "July",
            "August",
            "September",
            "October",
            "November",
            "December"
        )[month]
    }
    /**
     * Expects Calendar.DAY_OF_WEEK values 1 to 7, so 1 gives "Sunday" and 7 gives "Saturday".
     * Values outside that range throw.
     */
    fun resolveDay(day:Int): String {
        return arrayOf(
            "Sunday",
            "Monday",
            "Tuesday",
            "Wednesday",
            "Thursday",
            "Friday",
            "Saturday"
        )[day - 1]
    }


    /**
     * Only a successful result for the gallery request is handled. A cancelled pick does nothing
     * and shows no progress.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == GALLERY_REQUEST) {
            try {
                progressBar.visibility = View.VISIBLE
                // The picked content URI is turned into a file system path through the MediaStore
                // DATA column. A null URI, a null cursor or a null path throws, and the catch
                // below hides the progress bar and reports that the file cannot be fetched.
                val contentURI = data!!.data
                val filePathColumn =
                    Array(1) { MediaStore.Images.Media.DATA }
                val cursor =
                    contentResolver.query(contentURI!!, filePathColumn, null, null, null)!!
                // use closes the cursor once the path is read, also when a step throws.
                val post: String? = cursor.use {
                    cursor.moveToFirst()
                    val columnIndex: Int = cursor.getColumnIndex(filePathColumn[0])
                    cursor.getString(columnIndex)
                }
                val file: File = File(post!!) //path of image
                val requestBody: RequestBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), file)
                val fileToUpload: MultipartBody.Part =
                    MultipartBody.Part.createFormData("uploadfile", file.name, requestBody)
                fileName = file.name
                val pid: RequestBody = RequestBody.create(MediaType.parse("pid"), patientId!!)
                val did: RequestBody = RequestBody.create(MediaType.parse("doctorid"), doctorId!!)
                // The request sends the server code for the selected label: "Lab Report" becomes
                // lab_report, "X-Ray/CT Scan" becomes x_ray and "Miscellaneous" becomes misc. A
                // label matching none of these leaves a single space.
                var doctype = " "
                if(findViewById<Spinner>(R.id.doc_type_spinner).selectedItem.toString().equals("Lab Report")){
                    doctype="lab_report"
                }else if(findViewById<Spinner>(R.id.doc_type_spinner).selectedItem.toString().equals("X-Ray/CT Scan")){
                    doctype = "x_ray"
                }else if(findViewById<Spinner>(R.id.doc_type_spinner).selectedItem.toString().equals("Doctor Notes")){
                    doctype = "doc_notes"
                }else if(findViewById<Spinner>(R.id.doc_type_spinner).selectedItem.toString().equals("Miscellaneous")){
                    doctype = "misc"
                }
                val doc_type: RequestBody =  RequestBody.create(MediaType.parse("doc_type"), doctype)
                // The dialog cannot be cancelled, so its upload button is the only way to close
                // it. The progress bar stays visible while it is open.
                val mDialogView = LayoutInflater.from(this).inflate(R.layout.filetitle_dialog, null)
                //AlertDialogBuilder
                val mBuilder = AlertDialog.Builder(this)
                    .setView(mDialogView)
                    .setTitle("Add File Title")
                    .setCancelable(false)
                //show dialog
                val  mAlertDialog = mBuilder.show()


                mDialogView.findViewById<Button>(R.id.dialogUploadBtn).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        mAlertDialog.dismiss()
                        // The title is sent exactly as typed, even if it is empty.
                        val filettitle = mDialogView.findViewById<EditText>(R.id.dialogNameEt).text.toString()
                        val filetitle_body: RequestBody =  RequestBody.create(MediaType.parse("filename"), filettitle)
                        sendFileUploadRequest(pid, did, doc_type, fileToUpload,filetitle_body)
                    }
                })

            }catch (e:Throwable){
                progressBar.visibility = View.INVISIBLE
                toast("File cannot be fetched")
            }
        }
    }

    /**
     * Sends one multipart request built from the parts prepared in onActivityResult, plus the
     * session id, the user's email as the username and the user type "PATIENT".
     */
    fun sendFileUploadRequest(patientId:RequestBody, doctorId:RequestBody,doc_type:RequestBody,file:MultipartBody.Part, filename:RequestBody){
        val userData = SharedPrefs.getUserData(this)
        val sessionid: RequestBody = RequestBody.create(MediaType.parse("sessionid"), SharedPrefs.getString(this, "sessionid"))
        val username: RequestBody = RequestBody.create(MediaType.parse("username"), userData!!.email.toString())
        val usertype: RequestBody = RequestBody.create(MediaType.parse("usertype"), "PATIENT")
        val call = ApiUtils.getAPIService(this).uploadPatientFile(patientId,doctorId,doc_type,file,sessionid,username,usertype,filename)
        call.enqueue(object : Callback<UploadPatientFileResponse> {
            override fun onFailure(call: Call<UploadPatientFileResponse>, t: Throwable) {
                progressBar.visibility = View.INVISIBLE
                toast("Something went wrong")
            }

            override fun onResponse(
                call: Call<UploadPatientFileResponse>,
                response: Response<UploadPatientFileResponse>
            ) {
                try {
                    if (response.isSuccessful && response.body() != null) {
                        if (response.body()!!.statuscode == 200) {
                            progressBar.visibility = View.INVISIBLE
                            // Shows the picked file's name only once the server reports statuscode
                            // 200.
                            selected_file_name.text = fileName
                            toast("File uploaded successfully")
                        } else {

                            progressBar.visibility = View.INVISIBLE
                            val body = response.errorBody()!!.string()
                            // The "data" value is turned into a string and parsed again before its
                            // "error" field is read. A missing body or a missing field throws into
                            // the catch below, which shows the generic retry message.
                            val getData = JSONObject(body).get("data").toString()
                            val jsonObject = JSONObject(getData)
                            toast(jsonObject.getString("error").toString())
                        }
                    } else {
                        progressBar.visibility = View.INVISIBLE
                        val body = response.errorBody()!!.string()
                        val getData = JSONObject(body).get("data").toString()
                        val jsonObject = JSONObject(getData)
                        toast(jsonObject.getString("error").toString())
                    }
                } catch (e: Exception) {
                    progressBar.visibility = View.INVISIBLE
                    toast("Error: Try again")
                }

            }
        })

    }

    /**
     * This checks the current permission state directly instead of reading grantResults. If the
     * permission is granted, the image button is enabled.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                == PackageManager.PERMISSION_DENIED
            ) {
                    select_image_btn.isEnabled = false
                    // The flag was already cleared when init showed the first prompt, so a denial
                    // here leaves the button disabled without asking again.
                    if (permissionToggle) {
                        runOnUiThread(Runnable {
                            ActivityCompat.requestPermissions(
                                this,
                                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE
                            )
                            permissionToggle = false
                        })
                    }
            } else {
                select_image_btn.isEnabled = true
            }
        }
    }
}
