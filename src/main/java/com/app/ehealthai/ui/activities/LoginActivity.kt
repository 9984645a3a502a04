/*
 * Runs sign-in, sign-up and e-mail verification on one screen with three forms, of which show
 * keeps one visible. Each server call toggles the shared progress indicator and reads its reply
 * through answer, so an error status that carries a JSON body still yields a message. Sign-up, and
 * a login refused as unverified, both go to askForCode, which stores the credentials. verify then
 * reuses them to call login. A successful login or social sign-up ends in signedIn, which saves
 * the session data and replaces this screen with Home. A stored session skips all of this in
 * onCreate.
 */
package com.app.ehealthai.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.app.ehealthai.R
import com.app.ehealthai.models.responses.LoginResponse
import com.app.ehealthai.models.responses.ResendVerificationCodeResponse
import com.app.ehealthai.models.responses.VerifyEmailResponse
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import com.facebook.CallbackManager
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_login.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sign-in: e-mail and password, or Facebook (LoginClickListener, then signUpSocial). A new account
 * is signed up with its details and gets a code by e-mail; once the code is verified the account
 * signs in. Signing in stores the session, the file path, the token and the user, and opens Home.
 */
class LoginActivity : AppCompatActivity() {

    /** Set by LoginClickListener for each Facebook login; the activity's results are handed to it. */
    var callbackManager: CallbackManager? = null

    /** The account whose e-mail code is asked for; it signs in with these once verified. */
    private var pendingEmail = ""
    /**
     * Both stay empty until askForCode sets them. verify and resend send whatever the fields hold
     * at that moment.
     */
    private var pendingPassword = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A session kept from an earlier sign-in goes straight to Home.
        if (SharedPrefs.getString(this, "sessionid") != "" && SharedPrefs.getUserData(this) != null) {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
            // Returning before setContentView means the layout and its synthetic views are never
            // touched on this path.
            return
        }
        setContentView(R.layout.activity_login)

        login_btn.setOnClickListener {
            // filled rejects only fields that are blank after trimming. The e-mail is trimmed
            // before sending, but the password is sent exactly as typed.
            if (filled(login_email, login_password)) {
                login(login_email.text.toString().trim(), login_password.text.toString())
            }
        }
        facebook_login_btn.setOnClickListener(LoginClickListener(this))
        show_signup_btn.setOnClickListener { show(signup_form) }
        show_login_btn.setOnClickListener { show(login_form) }
        signup_btn.setOnClickListener { signUp() }
        verify_btn.setOnClickListener { verify() }
        resend_btn.setOnClickListener { resend() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hands activity results to the Facebook callback manager. While callbackManager is still
        // null, the ?. call does nothing.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    private fun login(email: String, password: String) {
        progress(true)
        ApiUtils.getAPIService(this).login(email, password).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                progress(false)
                // answer falls back to the error body, so a 4xx reply with JSON still produces
                // info and its message.
                val info = answer(response, LoginResponse::class.java)
                // Both success and data are required. A reply with success true but null data is
                // treated as a failure and toasted.
                if (info != null && info.success && info.data != null) {
                    signedIn(info)
                } else {
                    // An account whose e-mail is not verified yet is asked for its code.
                    if (info?.verified == false) askForCode(email, password)
                    // This toast also shows when the code form has just been opened, so the
                    // server's reason is visible.
                    toast(info?.message ?: "Error: Try again")
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                progress(false)
                toast("Something went wrong")
            }
        })
    }

    private fun signUp() {
        // The phone field is not checked, so it may be sent empty.
        if (!filled(signup_fname, signup_lname, signup_email, signup_password)) return
        val email = signup_email.text.toString().trim()
        val password = signup_password.text.toString()
        progress(true)
        ApiUtils.getAPIService(this).signup(
            signup_fname.text.toString().trim(), signup_lname.text.toString().trim(), email, password,
            signup_phone.text.toString().trim()
        ).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                progress(false)
                val info = answer(response, LoginResponse::class.java)
                if (info != null && info.success) {
                    // Sign-up never signs in directly, even if data comes back. The account must
                    // verify its code first, and verify then logs in with this same e-mail and
                    // password.
                    askForCode(email, password)
                } else {
                    toast(info?.message ?: "Error: Try again")
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                progress(false)
                toast("Something went wrong")
            }
        })
    }

    /** Called by LoginClickListener with the Facebook profile's name and e-mail. */
    fun signUpSocial(fname: String, lname: String, email: String, password: String, phone: String) {
        progress(true)
        ApiUtils.getAPIService(this).signUpSocial(fname, lname, email, password, phone)
            .enqueue(object : Callback<LoginResponse> {
                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    progress(false)
                    val info = answer(response, LoginResponse::class.java)
                    if (info != null && info.success && info.data != null) {
                        signedIn(info)
                    } else {
                        toast(info?.message ?: "Error: Try again")
                    }
                }

                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    progress(false)
                    toast("Something went wrong")
                }
            })
    }

    private fun verify() {
        if (!filled(verify_code)) return
        progress(true)
        // The code goes to the account set by the last askForCode call.
        ApiUtils.getAPIService(this).verifyEmail(pendingEmail, verify_code.text.toString().trim())
            .enqueue(object : Callback<VerifyEmailResponse> {
                override fun onResponse(call: Call<VerifyEmailResponse>, response: Response<VerifyEmailResponse>) {
                    progress(false)
                    val info = answer(response, VerifyEmailResponse::class.java)
                    // A null verified flag passes as long as success is true. Only an explicit
                    // false is rejected.
                    if (info != null && info.success && info.verified != false) {
                        // login turns the progress indicator on again for this second request.
                        login(pendingEmail, pendingPassword)
                    } else {
                        toast(info?.message ?: "Error: Try again")
                    }
                }

                override fun onFailure(call: Call<VerifyEmailResponse>, t: Throwable) {
                    progress(false)
                    toast("Something went wrong")
                }
            })
    }

    private fun resend() {
        // No progress indicator is shown here. The reply's message is toasted whether the resend
        // succeeded or not.
        ApiUtils.getAPIService(this).resendVerificationCode(pendingEmail)
            .enqueue(object : Callback<ResendVerificationCodeResponse> {
                override fun onResponse(
                    call: Call<ResendVerificationCodeResponse>,
                    response: Response<ResendVerificationCodeResponse>
                ) {
                    val info = answer(response, ResendVerificationCodeResponse::class.java)
                    toast(info?.message ?: "Error: Try again")
                }

                override fun onFailure(call: Call<ResendVerificationCodeResponse>, t: Throwable) {
                    toast("Something went wrong")
                }
            })
    }

    /** Keeps what the other screens read after sign-in, then opens Home. */
    private fun signedIn(info: LoginResponse) {
        // The onCreate check needs a non-empty sessionid and stored user data to skip this screen
        // next time, so both are saved here.
        SharedPrefs.save(this, "sessionid", info.sessionid)
        SharedPrefs.save(this, "filepath", info.filepath)
        // A null token leaves any earlier stored USER_TOKEN in place.
        info.token?.let { SharedPrefs.save(this, "USER_TOKEN", it) }
        // Both callers confirm that data is non-null before calling, so this assertion holds on
        // those paths.
        SharedPrefs.setUserData(this, info.data!!)
        startActivity(Intent(this, HomeActivity::class.java))
        // Finishing removes this screen from the back stack, so Back from Home does not return to
        // it.
        finish()
    }

    private fun askForCode(email: String, password: String) {
        pendingEmail = email
        pendingPassword = password
        // The string resource is formatted with the e-mail as its argument.
        verify_text.text = getString(R.string.login_code_sent, email)
        // Clears a code typed during an earlier attempt.
        verify_code.setText("")
        show(verify_form)
    }

    private fun show(form: View) {
        for (each in listOf(login_form, signup_form, verify_form)) {
            // Afterwards only the given form is visible. A view that is not one of the three hides
            // all of them.
            each.visibility = if (each == form) View.VISIBLE else View.GONE
        }
    }

    private fun filled(vararg fields: EditText): Boolean {
        for (field in fields) {
            // The method returns at the first blank field, so only that field gets the error. With
            // no fields passed it returns true.
            if (field.text.toString().trim().isEmpty()) {
                field.error = "Please complete required fields first"
                return false
            }
        }
        return true
    }

    private fun progress(on: Boolean) {
        login_progress.visibility = if (on) View.VISIBLE else View.GONE
    }

    /** The server's answer, also when it comes with an error status. */
    private fun <T> answer(response: Response<T>, type: Class<T>): T? = response.body() ?: try {
        // When the body is null, the error body is parsed as T. Gson returns null for a missing
        // (null) error body, and malformed JSON throws into the catch.
        Gson().fromJson(response.errorBody()?.string(), type)
    } catch (e: Exception) {
        // Callers treat null as a generic failure and toast "Error: Try again".
        null
    }
}
