// Stand-in for Firebase Authentication's phone sign-in (com.google.firebase.auth), a sign-in
// service that is not served. verifyPhoneNumber "sends" a fresh six-digit code through this
// stand-in: it is written to the log (tag PhoneAuthProvider, with the number) and kept readable
// through PhoneAuthProvider.sentCode(number). Signing in accepts only that code for that
// verification, once; the stand-in never verifies a number on its own.
package com.google.firebase.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.TimeUnit

class FirebaseAuthInvalidCredentialsException(message: String) : FirebaseException(message)

class FirebaseUser internal constructor(val phoneNumber: String)

class AuthResult internal constructor(val user: FirebaseUser?)

class PhoneAuthCredential internal constructor(
    internal val verificationId: String,
    internal val smsCode: String
)

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCredential(credential: PhoneAuthCredential): Task<AuthResult> {
        val phoneNumber = PhoneAuthProvider.redeem(credential)
            ?: return Tasks.forException(
                FirebaseAuthInvalidCredentialsException("The verification code is invalid.")
            )
        val user = FirebaseUser(phoneNumber)
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class PhoneAuthProvider private constructor() {

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(e: FirebaseException)
        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {}
    }

    class ForceResendingToken internal constructor()

    /** Each call sends a new code under a new verification id; the timeout is not used. */
    fun verifyPhoneNumber(
        phoneNumber: String,
        timeout: Long,
        unit: TimeUnit,
        activity: Activity,
        callbacks: OnVerificationStateChangedCallbacks,
        forceResendingToken: ForceResendingToken? = null
    ) {
        val main = Handler(Looper.getMainLooper())
        if (!E164.matches(phoneNumber)) {
            main.post {
                callbacks.onVerificationFailed(
                    FirebaseAuthInvalidCredentialsException("The format of the phone number provided is incorrect.")
                )
            }
            return
        }
        val code = String.format("%06d", random.nextInt(1_000_000))
        val verificationId = UUID.randomUUID().toString()
        synchronized(pending) {
            pending[verificationId] = phoneNumber to code
            sent[phoneNumber] = code
        }
        Log.i(TAG, "Verification code for $phoneNumber: $code")
        main.post { callbacks.onCodeSent(verificationId, ForceResendingToken()) }
    }

    companion object {
        private const val TAG = "PhoneAuthProvider"
        private val E164 = Regex("\\+[1-9][0-9]{6,14}")
        private val random = SecureRandom()
        private val instance = PhoneAuthProvider()
        private val pending = HashMap<String, Pair<String, String>>()
        private val sent = HashMap<String, String>()

        @JvmStatic
        fun getInstance(): PhoneAuthProvider = instance

        @JvmStatic
        fun getCredential(verificationId: String, code: String) = PhoneAuthCredential(verificationId, code)

        /** The last code sent to this number, or null if none was sent. */
        @JvmStatic
        fun sentCode(phoneNumber: String): String? = synchronized(pending) { sent[phoneNumber] }

        /** The verified number when the credential carries the code sent for its id; the code is then used up. */
        internal fun redeem(credential: PhoneAuthCredential): String? = synchronized(pending) {
            val (phoneNumber, code) = pending[credential.verificationId] ?: return null
            if (code != credential.smsCode) return null
            pending.remove(credential.verificationId)
            phoneNumber
        }
    }
}
