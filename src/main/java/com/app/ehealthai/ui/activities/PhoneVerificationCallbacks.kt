/*
 * Reacts to the three phone-verification outcomes for the TakePhoneNumber screen by switching its
 * panels and progress bar and by recording state on it. On automatic completion it stores the full
 * number as verified on the server and signs in. On a sent code it shows the six-box code entry,
 * saves the verification id and resend token, and attaches the digit watchers and the skip, verify
 * and resend listeners. All view lookups and all shared fields (verificationInProgress,
 * storedVerificationId, resendToken) live on the wrapped activity, so both completion and failure
 * clear the in-progress flag before updating the UI.
 */
package com.app.ehealthai.ui.activities

import android.content.Context
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.app.ehealthai.R
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.hbb20.CountryCodePicker

/**
 * Keeps no state of its own; screen() and activity both return the wrapped TakePhoneNumber, so the
 * watchers and the skip listener that receive this reach the same screen.
 */
class PhoneVerificationCallbacks(private val takePhoneNumber: TakePhoneNumber): PhoneAuthProvider.OnVerificationStateChangedCallbacks(), TakePhoneNumberScreen, TakePhoneNumberHolder {
    override fun screen() = takePhoneNumber
    override val activity get() = takePhoneNumber

    /**
     * Auto-verification skips code entry, so every entry panel is hidden and the thank-you panel
     * is shown before the number is saved.
     */
    override fun onVerificationCompleted(credential: PhoneAuthCredential) {
        takePhoneNumber.findViewById<ProgressBar>(R.id.paymentphprogressBar).visibility = View.GONE
        takePhoneNumber.findViewById<ScrollView>(R.id.scrollviewed).visibility = View.GONE
        takePhoneNumber.findViewById<RelativeLayout>(R.id.verifyphview).visibility = View.GONE
        takePhoneNumber.findViewById<RelativeLayout>(R.id.thankyouphno).visibility = View.VISIBLE

        val patient = SharedPrefs.getUserData(takePhoneNumber)
        val sessionid: String? = SharedPrefs.getString(takePhoneNumber, "sessionid")
        // Stored user data, the session id and patientId must all be present; a null in any of
        // them throws a NullPointerException before the request is sent.
        val email_id = patient!!.email.toString()
        val phone_number = takePhoneNumber.findViewById<EditText>(R.id.ph_edit).text.toString()
        val ccp = takePhoneNumber.findViewById<CountryCodePicker>(R.id.cc)
        // The country code and the typed digits are joined with no separator, e.g. code "44" and
        // "7000000000" give "447000000000".
        val phone_number_full = ccp.getSelectedCountryCode() + phone_number

        val apiObject = ApiUtils.getAPIService(takePhoneNumber)
        // The save runs asynchronously and its reply goes to SetPatientPhoneCallback; the steps
        // below do not wait for it.
        apiObject.set_patient_phno(takePhoneNumber.patientId!!, sessionid!!, email_id, "PATIENT", phone_number_full, "verified").enqueue(
            SetPatientPhoneCallback(takePhoneNumber)
        )
        Log.d("", "onVerificationCompleted:$credential")
        takePhoneNumber.verificationInProgress = false


        takePhoneNumber.updateUI(TakePhoneNumber.STATE_VERIFY_SUCCESS, credential)
        // The UI is moved to the success state first, then the same credential is used to sign in.
        takePhoneNumber.signInWithPhoneAuthCredential(credential)
    }

    /**
     * The progress bar is hidden and the in-progress flag cleared for every failure type, not only
     * the two checked below.
     */
    override fun onVerificationFailed(e: FirebaseException) {
        takePhoneNumber.findViewById<ProgressBar>(R.id.paymentphprogressBar).visibility = View.GONE
        Log.w("", "onVerificationFailed", e)
        takePhoneNumber.verificationInProgress = false

        // Only these two exception types get specific feedback. Any other failure just hides the
        // progress bar and moves the UI to STATE_VERIFY_FAILED.
        if (e is FirebaseAuthInvalidCredentialsException) {
            takePhoneNumber.findViewById<EditText>(R.id.ph_edit).error = "Invalid phone number."
        } else if (e is FirebaseTooManyRequestsException) {
            Snackbar.make(takePhoneNumber.findViewById(android.R.id.content), "Quota exceeded.", Snackbar.LENGTH_SHORT).show()
        }
        takePhoneNumber.updateUI(TakePhoneNumber.STATE_VERIFY_FAILED)
    }

    /**
     * Runs when the code has been sent: it swaps the phone-number form for the code-entry panel
     * and wires the inputs to this verificationId.
     */
    override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken,) {
        takePhoneNumber.findViewById<ScrollView>(R.id.scrollviewed).visibility = View.GONE
        takePhoneNumber.findViewById<RelativeLayout>(R.id.verifyphview).visibility = View.VISIBLE
        takePhoneNumber.findViewById<ProgressBar>(R.id.paymentphprogressBar).visibility = View.GONE

        // Skip is offered only when the screen's from value is the empty string.
        if(takePhoneNumber.from==""){
            takePhoneNumber.findViewById<TextView>(R.id.skip_btn).visibility = View.VISIBLE

            takePhoneNumber.findViewById<TextView>(R.id.skip_btn).setOnClickListener(PhoneNumberSubmitClickListener(this))
        }

        // Save verification ID and resending token so we can use them later
        Log.d("PhoneAuthActivity", "onCodeSent:" + verificationId)
        // Kept on the activity so that verifying and resending later use the same session.
        takePhoneNumber.storedVerificationId = verificationId
        takePhoneNumber.resendToken = token

        takePhoneNumber.updateUI(TakePhoneNumber.STATE_CODE_SENT)
        takePhoneNumber.findViewById<EditText>(R.id.num_1).requestFocus()


        val imm : InputMethodManager = takePhoneNumber.getSystemService(
            Context
                .INPUT_METHOD_SERVICE
        ) as InputMethodManager


        // SHOW_IMPLICIT asks for the keyboard on the first box, which has just taken focus.
        imm.showSoftInput(takePhoneNumber.findViewById<EditText>(R.id.num_1), InputMethodManager.SHOW_IMPLICIT)

        // Boxes one to five get this callback and the keyboard manager; the sixth watcher is given
        // the activity alone.
        takePhoneNumber.findViewById<EditText>(R.id.num_1).addTextChangedListener(
            Num1Watcher(
                this,
                imm
            )
        )


        takePhoneNumber.findViewById<EditText>(R.id.num_2).addTextChangedListener(
            Num2Watcher(
                this,
                imm
            )
        )


        takePhoneNumber.findViewById<EditText>(R.id.num_3).addTextChangedListener(
            Num3Watcher(
                this,
                imm
            )
        )


        takePhoneNumber.findViewById<EditText>(R.id.num_4).addTextChangedListener(
            Num4Watcher(
                this,
                imm
            )
        )


        takePhoneNumber.findViewById<EditText>(R.id.num_5).addTextChangedListener(
            Num5Watcher(
                this,
                imm
            )
        )

        takePhoneNumber.findViewById<EditText>(R.id.num_6).addTextChangedListener(
            Num6Watcher(
                takePhoneNumber
            )
        )


        // The nested checks show the verify button only when all six boxes hold text; any empty
        // box hides it. Boxes still filled from an earlier send leave it visible.
        if(takePhoneNumber.findViewById<EditText>(R.id.num_1).text.isNotEmpty()){
            if(takePhoneNumber.findViewById<EditText>(R.id.num_2).text.isNotEmpty()){
                if(takePhoneNumber.findViewById<EditText>(R.id.num_3).text.isNotEmpty()){
                    if(takePhoneNumber.findViewById<EditText>(R.id.num_4).text.isNotEmpty()){
                        if(takePhoneNumber.findViewById<EditText>(R.id.num_5).text.isNotEmpty() && takePhoneNumber.findViewById<EditText>(R.id.num_6).text.isNotEmpty()){
                            takePhoneNumber.findViewById<Button>(R.id.verify_code_btn).visibility = View.VISIBLE
                        } else {
                            takePhoneNumber.findViewById<Button>(R.id.verify_code_btn).visibility = View.GONE
                        }
                    } else {
                        takePhoneNumber.findViewById<Button>(R.id.verify_code_btn).visibility = View.GONE
                    }
                } else {
                    takePhoneNumber.findViewById<Button>(R.id.verify_code_btn).visibility = View.GONE
                }
            } else {
                takePhoneNumber.findViewById<Button>(R.id.verify_code_btn).visibility = View.GONE
            }
        } else {
            takePhoneNumber.findViewById<Button>(R.id.verify_code_btn).visibility = View.GONE
        }

        // setOnClickListener replaces the previous listener, so after a resend the verify and
        // resend buttons use the newest verificationId.
        takePhoneNumber.findViewById<Button>(R.id.verify_code_btn).setOnClickListener(
            VerifyCodeClickListener(
                takePhoneNumber,
                verificationId
            )
        )

        takePhoneNumber.findViewById<Button>(R.id.resend_btn).setOnClickListener(
            ResendCodeClickListener(
                takePhoneNumber,
                verificationId
            )
        )
    }
}
