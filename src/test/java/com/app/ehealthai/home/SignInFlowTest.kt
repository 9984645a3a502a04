/*
 * Runs sign-in and sign-up end to end under Robolectric against StandInServer: the splash
 * hand-off, e-mail login, a wrong password, the e-mailed verification code with a resend, and the
 * Facebook login dialog. The helpers typeSignIn, signUp and facebookLogin launch LoginActivity and
 * fill its fields; each test then waits with waitUntil or waitForStart for a toast or the next
 * activity. Results are checked in SharedPrefs and StandInServer.store. setUp starts the app
 * before each test and tearDown stops the server after it.
 */
package com.app.ehealthai.home

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.AppTestSupport.launch
import com.app.ehealthai.AppTestSupport.waitForStart
import com.app.ehealthai.AppTestSupport.waitUntil
import com.app.ehealthai.R
import com.app.ehealthai.ui.activities.HomeActivity
import com.app.ehealthai.ui.activities.LoginActivity
import com.app.ehealthai.ui.activities.splashScreen
import com.app.ehealthai.utils.SharedPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer

/** Splash, e-mail sign-in, sign-up with the e-mailed code, Facebook login. */
@RunWith(RobolectricTestRunner::class)
class SignInFlowTest {

    /**
     * A getter, so each use asks Robolectric for the current test's application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = AppTestSupport.startApp()

    /** Frees the server's port for tests that bind it themselves. */
    @After
    fun tearDown() = StandInServer.stop()

    /**
     * The splash first asks for the draw-over-apps setting; even when that comes back cancelled it
     * must go on to LoginActivity and finish.
     */
    @Test
    fun splashAsksForTheOverlaySettingThenOpensLogin() {
        val splash = Robolectric.buildActivity(splashScreen::class.java).setup().get()
        val asked = shadowOf(splash).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.action)
        // A null data intent plays the user backing out of the settings screen.
        shadowOf(splash).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        waitForStart(splash, LoginActivity::class.java)
        assertTrue(splash.isFinishing)
    }

    /**
     * A successful sign-in leaves a non-empty session id and the user's data in SharedPrefs.
     */
    @Test
    fun signingInKeepsTheSessionAndOpensHome() {
        AppTestSupport.signIn()
        assertNotEquals("", SharedPrefs.getString(context, "sessionid"))
        assertEquals("Sara", SharedPrefs.getUserData(context)!!.fname)
    }

    /**
     * A wrong password shows a toast, starts nothing and stores no session; after a real sign-in,
     * reopening LoginActivity must forward to Home and finish.
     */
    @Test
    fun aWrongPasswordIsRefusedAndAKeptSessionSkipsLogin() {
        val login = typeSignIn(AppTestSupport.EMAIL, "wrong-password")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Invalid email or password." }
        assertNull(shadowOf(login).nextStartedActivity)
        // An empty session id is what a refused login leaves.
        assertEquals("", SharedPrefs.getString(context, "sessionid"))

        AppTestSupport.signIn()
        val again = launch(LoginActivity::class.java).get()
        assertEquals(HomeActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)
    }

    /**
     * Signing up and entering the code the server issued opens Home and marks the patient
     * verified.
     */
    @Test
    fun signingUpWithTheEmailedCodeOpensHome() {
        val login = signUp("ali.raza@example.com")
        // The code is read from the server side, as the user would read it from the e-mail.
        login.findViewById<EditText>(R.id.verify_code).setText(StandInServer.verificationCode("ali.raza@example.com"))
        login.findViewById<View>(R.id.verify_btn).performClick()
        waitForStart(login, HomeActivity::class.java)
        assertEquals("Ali", SharedPrefs.getUserData(context)!!.fname)
        assertTrue(StandInServer.store.patientByEmail("ali.raza@example.com")!!.verified)
    }

    /**
     * Signing in before verifying switches to the code form; after a resend the first code is
     * refused and only the newest works.
     */
    @Test
    fun signingInUnverifiedAsksForTheCodeAndAResentCodeReplacesTheOldOne() {
        val email = "ali.raza@example.com"
        signUp(email)
        // Kept before the resend so it can be tried once it has been replaced.
        val old = StandInServer.verificationCode(email)!!
        val login = typeSignIn(email, "ali12345")
        waitUntil { login.findViewById<View>(R.id.verify_form).visibility == View.VISIBLE }
        // The two forms are exclusive: the login form hides while the code form shows.
        assertEquals(View.GONE, login.findViewById<View>(R.id.login_form).visibility)

        login.findViewById<View>(R.id.resend_btn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "A new verification code has been sent to $email." }
        login.findViewById<EditText>(R.id.verify_code).setText(old)
        login.findViewById<View>(R.id.verify_btn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Invalid verification code." }

        // Read again, so this is the code issued by the resend.
        login.findViewById<EditText>(R.id.verify_code).setText(StandInServer.verificationCode(email))
        login.findViewById<View>(R.id.verify_btn).performClick()
        waitForStart(login, HomeActivity::class.java)
    }

    /**
     * The typed first name, last name and e-mail are enough to create the patient and open Home.
     */
    @Test
    fun facebookLoginSignsUpWithTheProfileTyped() {
        val login = facebookLogin("Zara", "Ahmed", "zara.ahmed@example.com")
        waitForStart(login, HomeActivity::class.java)
        assertEquals("zara.ahmed@example.com", SharedPrefs.getUserData(context)!!.email)
        assertEquals("Ahmed", StandInServer.store.patientByEmail("zara.ahmed@example.com")!!.lname)
    }

    /**
     * With only the two names typed, the e-mail field stays empty; the app must show the retry
     * toast and create no patient.
     */
    @Test
    fun facebookLoginWithoutTheEmailSaysTryAgain() {
        facebookLogin("Zara", "Ahmed")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Error: Try again" }
        assertNull(StandInServer.store.patientByEmail("zara.ahmed@example.com"))
    }

    /** Taps Log in with Facebook and continues in its dialog with these fields typed, in order. */
    private fun facebookLogin(vararg typed: String): LoginActivity {
        val login = launch(LoginActivity::class.java).get()
        login.findViewById<View>(R.id.facebook_login_btn).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // Fields are collected in view-tree order, so typed[0] goes to the first field; more
        // values than fields would throw.
        val fields = editTexts(dialog.window!!.decorView)
        typed.forEachIndexed { i, text -> fields[i].setText(text) }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return login
    }

    private fun typeSignIn(email: String, password: String): LoginActivity {
        val login = launch(LoginActivity::class.java).get()
        login.findViewById<EditText>(R.id.login_email).setText(email)
        login.findViewById<EditText>(R.id.login_password).setText(password)
        login.findViewById<View>(R.id.login_btn).performClick()
        return login
    }

    /** Fills the sign-up form and waits for the code form. */
    private fun signUp(email: String): LoginActivity {
        val login = launch(LoginActivity::class.java).get()
        login.findViewById<View>(R.id.show_signup_btn).performClick()
        // Every sign-up field is filled so the form's own checks pass.
        mapOf(
            R.id.signup_fname to "Ali", R.id.signup_lname to "Raza", R.id.signup_email to email,
            R.id.signup_password to "ali12345", R.id.signup_phone to "3331234567"
        ).forEach { (id, text) -> login.findViewById<EditText>(id).setText(text) }
        login.findViewById<View>(R.id.signup_btn).performClick()
        // Sign-up counts as done only once the code form is visible.
        waitUntil { login.findViewById<View>(R.id.verify_form).visibility == View.VISIBLE }
        return login
    }

    /**
     * Depth-first, so fields come out in the order they sit in the layout tree.
     */
    private fun editTexts(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { editTexts(view.getChildAt(it)) }
        else -> listOf()
    }
}
