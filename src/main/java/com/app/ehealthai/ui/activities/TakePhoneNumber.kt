/*
 * Collects a phone number for an appointment booking, checks it with Firebase phone authentication
 * and submits the booking to the backend. onCreate copies the booking details from intent extras
 * into fields. It wires the continue button to start verification and the skip link to submit the
 * booking directly. Verification events arrive through the callbacks object, code-based
 * credentials go through signInWithPhoneAuthCredential, and updateUI hides the progress bar on
 * failure or success states. The verificationInProgress flag is kept with the saved instance state
 * so onStart can restart a verification after recreation. submitAppointment posts the booking and,
 * when the server accepts it, opens either the payment screen or the thank-you screen.
 */
package com.app.ehealthai.ui.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.app.ehealthai.R
import com.app.ehealthai.models.responses.MakeAppointmentResponse
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import com.crashlytics.android.Crashlytics
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.hbb20.CountryCodePicker
import io.fabric.sdk.android.Fabric
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TakePhoneNumber : AppCompatActivity() {

    var phoneno: String? = ""

    var storedphoneno: String? = ""

    var from: String? = ""

    /**
     * Verification id reported when a code is sent. It starts as an empty string rather than null,
     * and verifyPhoneNumberWithCode throws through !! only if it becomes null.
     */
    internal var storedVerificationId: String? = ""
    /**
     * Being lateinit, reading this before any code has been sent throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var resendToken: PhoneAuthProvider.ForceResendingToken
    private lateinit var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks

    /**
     * True from the moment a verification request is made. onSaveInstanceState stores it, and
     * onStart reads it back after recreation to decide whether to repeat the request.
     */
    internal var verificationInProgress = false
    /**
     * Booking details copied from intent extras in onCreate. Each one is null when its extra is
     * absent, and submitAppointment plus the next screen's intent read them.
     */
    var doctorId: String? = null
    var patientId: String? = null
    var appointmentDate: String? = null
    var startTime: String? = null
    var interval: String? = null
    var description: String? = null
    var appType: String? = null
    var date_time: String? = null
    var doc_name: String? = null

    var doctorSpeciality: String? = null
    var facilityName: String? = null

    var fee: String? = null
    var currency: String? = null

    var lat: String? = null
    var lon: String? = null

    var facilityId:String?=null

    var specialtyId:String?=null

    /**
     * With appType "online", the value "no" routes the user to payment after booking; any other
     * value, including null, leads to the thank-you screen.
     */
    var free: String?=null

    private lateinit var auth: FirebaseAuth



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Fabric.with(this, Crashlytics())


        setContentView(R.layout.activity_takephno)


        storedphoneno = intent.getStringExtra("sphno")

        from = intent.getStringExtra("from")


        // Read here by hand because the framework calls onRestoreInstanceState only after onStart,
        // and onStart already needs the flag.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState)
        }
        // Must be assigned before onStart reads auth.currentUser, or the lateinit access throws.
        auth = Firebase.auth


        callbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                verificationInProgress = false
                updateUI(STATE_VERIFY_SUCCESS, credential)
                signInWithPhoneAuthCredential(credential)
            }

            override fun onVerificationFailed(e: FirebaseException) {
                verificationInProgress = false
                updateUI(STATE_VERIFY_FAILED)
            }

            override fun onCodeSent(
                verificationId: String,
                token: PhoneAuthProvider.ForceResendingToken
            ) {
                // Keep the id and token so the code can be checked or resent later
                storedVerificationId = verificationId
                resendToken = token
                updateUI(STATE_CODE_SENT)
            }
        }
        // The extracted callbacks do all of the above and also show the code view, wire the digit
        // boxes, verify/resend/skip, and save the verified number; they are the ones handed on.
        callbacks = PhoneVerificationCallbacks(this)
        val ccp = findViewById<CountryCodePicker>(R.id.cc)
        // Preselects calling code 92, which the user can change. Both the continue button and
        // submitAppointment read whatever is selected at the time of the click.
        ccp.setCountryForPhoneCode(92)


        facilityId = getIntent().getStringExtra("facilityId")

        specialtyId = getIntent().getStringExtra("specialtyId")

        doctorId = getIntent().getStringExtra("doctorId")
        patientId = getIntent().getStringExtra("patientId")
        appointmentDate = getIntent().getStringExtra("appointmentDate")
        startTime = getIntent().getStringExtra("startTime")
        interval = getIntent().getStringExtra("interval")
        description = getIntent().getStringExtra("description")
        appType = getIntent().getStringExtra("appType")
        date_time = getIntent().getStringExtra("date_time")
        doc_name = getIntent().getStringExtra("doc_name")

        doctorSpeciality = getIntent().getStringExtra("doc_speciality")
        facilityName = getIntent().getStringExtra("facilityName")
        lat = getIntent().getStringExtra("lat")
        lon = getIntent().getStringExtra("lon")
        // fee, free, facilityId and specialtyId are later passed with !!, so a missing extra
        // throws NullPointerException before any request is sent.
        free=getIntent().getStringExtra("free")

        fee = getIntent().getStringExtra("fee")
        currency = getIntent().getStringExtra("currency")


        // String concatenation turns a missing doc_name into the literal text "null".
        findViewById<TextView>(R.id.request_text_title_1).setText("We are about to confirm your booking with "+doc_name+". Please provide your mobile number to complete the booking")

        findViewById<Button>(R.id.continue_btn).setOnClickListener(View.OnClickListener {

            try {


                // Only emptiness is checked here. A badly formed number is left to Firebase, whose
                // rejection comes back through the callbacks.
                if (findViewById<EditText>(R.id.ph_edit).getText().toString().length == 0) {
                    findViewById<EditText>(R.id.ph_edit).setError("Phone number is required")
                } else {

                    phoneno = findViewById<EditText>(R.id.ph_edit).getText().toString()


                    var code = ccp.getSelectedCountryCode()
                    findViewById<ProgressBar>(R.id.paymentphprogressBar).setVisibility(View.VISIBLE)


                    // With code "92" and input "3001234567" this sends "+923001234567". The
                    // progress bar shown above stays visible until a failure or success state
                    // hides it.
                    startPhoneNumberVerification("+" + code + findViewById<EditText>(R.id.ph_edit).getText().toString())


                }
            }catch(e:Exception){

                toast("You already have appointment in this date")

            }

        })

        // from is nullable, and Kotlin's String?.equals returns false for null. So only an
        // explicit empty "from" extra shows the skip link; a missing extra or any other value
        // switches to the change-number texts.
        if (from.equals("")){

            findViewById<TextView>(R.id.skipphv).setVisibility(View.VISIBLE)


        }else{

            findViewById<TextView>(R.id.ttitle).setText("Change My Number")

            findViewById<TextView>(R.id.request_text_title_1).setText("To change your number we need to verify your new number, please enter your new number below in order to proceed.")

            findViewById<TextView>(R.id.skipphv).setVisibility(View.GONE)



        }


        // Books the appointment without verifying the number, still sending whatever text is in
        // the field, empty or not. The !! arguments throw NullPointerException if any booking
        // extra was absent.
        findViewById<TextView>(R.id.skipphv).setOnClickListener(View.OnClickListener {


            phoneno = findViewById<EditText>(R.id.ph_edit).getText().toString()


            findViewById<ProgressBar>(R.id.paymentphprogressBar).setVisibility(View.VISIBLE)

            if (appType!!.equals("online")) {

                findViewById<ProgressBar>(R.id.paymentphprogressBar).setVisibility(View.VISIBLE)

                submitAppointment(doctorId!!, patientId!!, appointmentDate!!, startTime!!, interval!!, description!!, appType!!)


            }else{

                findViewById<ProgressBar>(R.id.paymentphprogressBar).setVisibility(View.VISIBLE)

                submitAppointment(doctorId!!, patientId!!, appointmentDate!!, startTime!!, interval!!, description!!, appType!!)

            }


        })




        // Both back images behave like the system back press.
        findViewById<ImageView>(R.id.tphno_back_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        findViewById<ImageView>(R.id.tphno_back_btn2).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

    }

    override fun onStart() {
        super.onStart()
        // Check if user is signed in (non-null) and update UI accordingly.
        val currentUser = auth.currentUser
        // This maps to STATE_SIGNIN_SUCCESS or STATE_INITIALIZED, and neither has a branch in the
        // state switch, so the screen is left as it is.
        updateUI(currentUser)

        // Restarts a verification that was running when the activity was recreated, with the "+"
        // and country code that the continue button adds.
        if (verificationInProgress && validatePhoneNumber()) {

            startPhoneNumberVerification("+" + findViewById<CountryCodePicker>(R.id.cc).getSelectedCountryCode() + findViewById<EditText>(R.id.ph_edit).getText().toString())
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the flag is stored. The typed number survives recreation through the EditText's own
        // saved state, since the view has an id.
        outState.putBoolean(KEY_VERIFY_IN_PROGRESS, verificationInProgress)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        verificationInProgress = savedInstanceState.getBoolean(KEY_VERIFY_IN_PROGRESS)
    }

    /**
     * Asks Firebase to send a code with a 60-second timeout for automatic retrieval. Passing the
     * activity ties the callbacks to its lifecycle. The flag is set afterwards, so a later
     * onSaveInstanceState records the pending request.
     */
    private fun startPhoneNumberVerification(phoneNumber: String) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            phoneNumber, // Phone number to verify
            60, // Timeout duration
            TimeUnit.SECONDS, // Unit of timeout
            this, // Activity (for callback binding)
            callbacks) // OnVerificationStateChangedCallbacks

        verificationInProgress = true
    }

    /**
     * Builds a credential from the verification id and the typed code. A wrong code does not throw
     * here; it shows up as a failed sign-in task.
     */
    fun verifyPhoneNumberWithCode(verificationId: String?, code: String) {
        val credential = PhoneAuthProvider.getCredential(verificationId!!, code)
        signInWithPhoneAuthCredential(credential)
    }

    /**
     * Same request as startPhoneNumberVerification, plus the token from an earlier code send,
     * which forces Firebase to send a new code. Unlike the first request, it leaves
     * verificationInProgress untouched.
     */
    fun resendVerificationCode(
        phoneNumber: String,
        token: PhoneAuthProvider.ForceResendingToken?) {


        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            phoneNumber, // Phone number to verify
            60, // Timeout duration
            TimeUnit.SECONDS, // Unit of timeout
            this, // Activity (for callback binding)
            callbacks, // OnVerificationStateChangedCallbacks
            token)
    }

    fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        // The listener is bound to this activity, so it is dropped if the activity stops before
        // the task finishes. Both outcomes end in updateUI.
        auth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    // Sign in success, update UI with the signed-in user's information
                    Log.d(TAG, "signInWithCredential:success")

                    // The result's user may be null, and updateUI accepts a nullable user.
                    val user = task.result?.user

                    updateUI(STATE_SIGNIN_SUCCESS, user)
                    // A code typed by the user ends the verification here: the callbacks save the
                    // number as verified. They clear the flag first, so the sign-in they start
                    // does not come back here.
                    if (verificationInProgress) callbacks.onVerificationCompleted(credential)


                } else {
                    // Sign in failed, display a message and update the UI
                    Log.w("", "signInWithCredential:failure", task.exception)
                    if (task.exception is FirebaseAuthInvalidCredentialsException) {
                        // The verification code entered was invalid
                    }
                    // Every failure, a wrong code included, only hides the progress bar.
                    updateUI(STATE_SIGNIN_FAILED)
                }
            }
    }

    private fun signOut() {
        auth.signOut()
        updateUI(STATE_INITIALIZED)
    }

    private fun updateUI(user: FirebaseUser?) {
        if (user != null) {
            updateUI(STATE_SIGNIN_SUCCESS, user)
        } else {
            updateUI(STATE_INITIALIZED)
        }
    }

    /**
     * Passes null for the user explicitly, so the default auth.currentUser is not read; the
     * credential is only carried along.
     */
    fun updateUI(
        uiState: Int,
        cred: PhoneAuthCredential) {
        updateUI(uiState, null, cred)
    }

    /**
     * The default user is evaluated at each call. Only three states change the screen, all by
     * hiding the progress bar. STATE_CODE_SENT, STATE_INITIALIZED and STATE_SIGNIN_SUCCESS have no
     * branch and do nothing here.
     */
    internal fun updateUI(
        uiState: Int,
        user: FirebaseUser? = auth.currentUser,
        cred: PhoneAuthCredential? = null) {
        when (uiState) {
            STATE_VERIFY_FAILED -> {

                findViewById<ProgressBar>(R.id.paymentphprogressBar).setVisibility(View.GONE)
            }
            STATE_VERIFY_SUCCESS -> {


                findViewById<ProgressBar>(R.id.paymentphprogressBar).setVisibility(View.GONE)

            }
            STATE_SIGNIN_FAILED ->

                findViewById<ProgressBar>(R.id.paymentphprogressBar).setVisibility(View.GONE)
        }
    }

    /**
     * Rejects only an empty field, marking it with an error; any non-empty text passes.
     */
    private fun validatePhoneNumber(): Boolean {
        val phoneNumber = findViewById<EditText>(R.id.ph_edit).getText().toString()
        if (TextUtils.isEmpty(phoneNumber)) {
            findViewById<EditText>(R.id.ph_edit).setError("Invalid phone number.")
            return false
        }

        return true
    }

    /**
     * State codes are plain ints handed to updateUI. The internal ones are visible to other
     * classes in the same module.
     */
    companion object {
        private const val TAG = "PhoneAuthActivity"
        private const val KEY_VERIFY_IN_PROGRESS = "key_verify_in_progress"
        private const val STATE_INITIALIZED = 1
        internal const val STATE_CODE_SENT = 2
        internal const val STATE_VERIFY_FAILED = 3
        internal const val STATE_VERIFY_SUCCESS = 4
        private const val STATE_SIGNIN_FAILED = 5
        private const val STATE_SIGNIN_SUCCESS = 6
    }


    /**
     * Parameters shadow fields of the same names. Inside the callback, doctorId, interval,
     * description and appType mean these arguments, while appointmentDate, startTime, fee and free
     * read the activity fields.
     */
    fun submitAppointment(

        doctorId:String,
        patientId:String,
        date:String,
        time:String,
        interval:String,
        description:String,
        appType:String


    ) {


        // A missing stored user throws at user!!, and a null session id throws at sessionId!!.
        // Both happen before any request, outside the try in the response callback.
        val user = SharedPrefs.getUserData(this)
        val sessionId:String? = SharedPrefs.getString(this, "sessionid")

        val uemail=user!!.email.toString()


       val pno=findViewById<EditText>(R.id.ph_edit).getText().toString()

        val ccp = findViewById<CountryCodePicker>(R.id.cc)
        val code = ccp.getSelectedCountryCode()


        // Unlike the verification number, this has no "+". Code "92" with input "3001234567" gives
        // "923001234567", which is sent as both patPhone and cnic.
        val phno=code+pno


        Log.e(
            "DATAAAAAAAAAAAAAAAA ", uemail + " "+"PATIENT" +" "+ doctorId + " " + date + " " +  patientId + " " +  fee + " " +  time + " " +  description + " " + appType+" "+free
        )

        // The request sends the fee extra, which is also forwarded to the payment screen with the
        // currency.
        ApiUtils.getAPIService(this).makeAppointment(
            doctorId = doctorId,
            convertdate = date,
            patient_id = patientId,
            fee = fee!!,
            start = time,
            description = description,
            type = appType,
            sessionId = sessionId!!,
            patientEmail = uemail,
            patientType = "PATIENT",
            free = free!!,
            facilityId = facilityId!!,
            specialistId = specialtyId!!,
            patPhone = phno,
            cnic = phno
        )
            .enqueue(object : Callback<MakeAppointmentResponse> {
                // Retrofit calls this for network errors or when the request or response cannot be
                // processed. It only hides the progress bar and shows a generic message.
                override fun onFailure(call: Call<MakeAppointmentResponse>, t: Throwable) {

                    findViewById<ProgressBar>(R.id.paymentphprogressBar).setVisibility(View.INVISIBLE)



                   toast("Something went wrong")
                }

                override fun onResponse(
                    call: Call<MakeAppointmentResponse>,
                    response: Response<MakeAppointmentResponse>

                ) {


                    findViewById<ProgressBar>(R.id.paymentphprogressBar).setVisibility(View.INVISIBLE)







                    // Any exception in this block lands in the catch below and shows the same
                    // booking message. Examples are a null field in the body, a missing or
                    // non-JSON error body, or an error body without data.error.
                    try {

                        if (response.isSuccessful && response.body() != null) {



                            // Success needs all four: an HTTP success, a body, status code 200
                            // inside the body, and exactly the expected message text.
                            if (response.body()!!.statuscode == 200) {






                                findViewById<ProgressBar>(R.id.paymentphprogressBar).setVisibility(View.INVISIBLE)


                                if (response.body()!!.data.message.equals("Appointment has been set")){


                                    // For example, "online" with free "no" goes to payment with
                                    // the new appointment id. "online" with "yes", a null free or
                                    // any other appointment type goes to the thank-you screen.
                                    if (appType.equals("online") && free.equals("no")){



                                        val i = Intent(this@TakePhoneNumber, PaymentSelectionActivity::class.java)

                                        // CLEAR_TOP removes activities above an existing instance
                                        // of the target in the task. finish then removes this
                                        // screen, so back does not return to the number form.
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)


                                        i.putExtra("date_time", date_time)

                                        i.putExtra("doc_name", doc_name)

                                        i.putExtra("doc_speciality", doctorSpeciality)

                                        i.putExtra("facilityName", facilityName)

                                        i.putExtra("facilitytype", appType)

                                        i.putExtra("lat", lat)

                                        i.putExtra("lon", lon)

                                        // The payment screen receives the server's appointment id
                                        // together with the original booking extras.
                                        i.putExtra("aptid", response.body()!!.data.appointment_id)

                                        i.putExtra("fee", fee)

                                        i.putExtra("currency", currency)


                                        i.putExtra("doctorId", doctorId)
                                        i.putExtra("patientId", patientId)
                                        i.putExtra("appointmentDate", appointmentDate)
                                        i.putExtra("startTime", startTime)
                                        i.putExtra("interval", interval)
                                        i.putExtra("description", description)
                                        i.putExtra("appType", appType)

                                        startActivity(i)
                                        finish()



                                    }else{



                                        val i = Intent(this@TakePhoneNumber, ThankYouActivity::class.java)

                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)


                                        i.putExtra("date_time", date_time)

                                        i.putExtra("doc_name", doc_name)

                                        i.putExtra("doc_speciality", doctorSpeciality)

                                        i.putExtra("facilityName", facilityName)

                                        i.putExtra("facilitytype", appType)

                                        i.putExtra("lat", lat)

                                        i.putExtra("lon", lon)

                                        // The thank-you screen gets the free flag but neither the
                                        // fee nor the appointment id.
                                        i.putExtra("free", free)

                                        startActivity(i)
                                        finish()



                                    }


                                }else{

                                    // The server answered 200 but with a different message, which
                                    // is shown as-is.
                                    toast(response.body()!!.data.message.toString())


                                }






                            } else {

                                findViewById<ProgressBar>(R.id.paymentphprogressBar).setVisibility(View.INVISIBLE)



                                // Retrofit's errorBody() is null when the HTTP response was
                                // successful, so the server's message is read from the body.
                                toast(response.body()!!.data.message.toString())



                            }
                        } else {

                            findViewById<ProgressBar>(R.id.paymentphprogressBar).setVisibility(View.INVISIBLE)




                            // A non-2xx answer is expected to carry JSON of the form
                            // {"data":{"error":...}}. errorBody()!! throws if there is none, which
                            // also ends in the catch.
                            var error = response.errorBody()!!.string()
                            var jObjError = JSONObject(error)


                            var jobj = jObjError.getJSONObject("data")

                            toast(jobj.getString("error"))


                        }
                    }catch(e:Exception){



                        findViewById<ProgressBar>(R.id.paymentphprogressBar).setVisibility(View.INVISIBLE)



                        toast("Appointment already booked on selected date")



                    }

                }
            })





    }


}
