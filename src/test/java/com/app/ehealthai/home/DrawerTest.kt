/*
 * Tests the drawer on Home: the screen that each group opens, the free flag passed by the two
 * search groups, how those groups fail when the server is stopped, sign out clearing the session,
 * the share intent for Refer a Friend, and the billing summary with a valid and an expired
 * session. openHome signs in and launches Home. settles calls computeScroll over and over until
 * the drawer reaches the wanted open or closed state.
 */
package com.app.ehealthai.home

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.AppTestSupport.launch
import com.app.ehealthai.AppTestSupport.tapDrawerGroup
import com.app.ehealthai.AppTestSupport.waitForStart
import com.app.ehealthai.AppTestSupport.waitUntil
import com.app.ehealthai.R
import com.app.ehealthai.ui.activities.BillingSummary
import com.app.ehealthai.ui.activities.CallAmbulance
import com.app.ehealthai.ui.activities.CustomerSupport
import com.app.ehealthai.ui.activities.FindDoctorNewSearchActivity
import com.app.ehealthai.ui.activities.HomeActivity
import com.app.ehealthai.ui.activities.LoginActivity
import com.app.ehealthai.ui.activities.MyAppointmentsActivityNew
import com.app.ehealthai.ui.activities.chat.UserChatsActivity
import com.app.ehealthai.ui.activities.profile.UserProfileActivity
import com.app.ehealthai.utils.SharedPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer

/** The drawer menu's groups, sign out, the billing summary and refer a friend. */
@RunWith(RobolectricTestRunner::class)
class DrawerTest {

    /**
     * A getter, so every use reads the current application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = AppTestSupport.startApp()

    /** Frees the server's port for tests that bind it themselves. */
    @After
    fun tearDown() = StandInServer.stop()

    private fun openHome(): HomeActivity = launch(HomeActivity::class.java, AppTestSupport.signIn()).get()

    /** Lets the drawer's slide run to its end (a frame's draw asks the drawer to compute its scroll). */
    private fun settles(drawer: DrawerLayout, open: Boolean) =
        waitUntil { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) == open }

    @Test
    fun theMenuOpensAndEachGroupOpensItsScreen() {
        val home = openHome()
        // The menu button starts the drawer's opening slide, and settles waits for it to finish.
        home.findViewById<View>(R.id.menu_btn).performClick()
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
        settles(drawer, open = true)
        // linkedMapOf keeps insertion order, so the groups are tapped in this order.
        val groups = linkedMapOf(
            "My Profile" to UserProfileActivity::class.java,
            "My Appointments" to MyAppointmentsActivityNew::class.java,
            "Messages" to UserChatsActivity::class.java,
            "Billing Summary" to BillingSummary::class.java,
            "Ambulance" to CallAmbulance::class.java,
            "Customer Support" to CustomerSupport::class.java
        )
        // nextStartedActivity removes the start it returns, so each assertion sees only the screen
        // its own tap started.
        for ((title, screen) in groups) {
            tapDrawerGroup(home, title)
            assertEquals(screen.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
        // The group taps leave the drawer closing, and this waits until it is fully shut.
        settles(drawer, open = false)

        tapDrawerGroup(home, "Find a Doctor")
        // Find a Doctor and Free Video Visit start the same search screen, and only the "free"
        // extra, "no" or "yes", tells them apart.
        assertEquals("no", waitForStart(home, FindDoctorNewSearchActivity::class.java).getStringExtra("free"))
        tapDrawerGroup(home, "Free Video Visit")
        assertEquals("yes", waitForStart(home, FindDoctorNewSearchActivity::class.java).getStringExtra("free"))
    }

    @Test
    fun findADoctorAndFreeVideoVisitOfflineSayTryAgainAndHideTheSpinner() {
        val home = openHome()
        // Waits for Home's own start-up requests (the token and the daily sync) to finish, so
        // stopping the server fails only the taps below.
        waitUntil { SharedPrefs.getBoolean(context, "TOKEN_REFRESHED", false) && SharedPrefs.getString(context, "lastsyncdate") != "" }
        StandInServer.stop()
        val spinner = home.findViewById<View>(R.id.refreshe_progress_bar)
        for (title in listOf("Find a Doctor", "Free Video Visit")) {
            // Clearing the toasts makes the wait below match this tap's toast and not the one left
            // by the previous pass.
            ShadowToast.reset()
            tapDrawerGroup(home, title)
            // The spinner shows as soon as the group is tapped, before the request fails.
            assertEquals(View.VISIBLE, spinner.visibility)
            waitUntil { ShadowToast.getTextOfLatestToast() == "Error:Try Again" }
            // The title is used as the assertion message, naming the group that left the spinner
            // up.
            assertEquals(title, View.GONE, spinner.visibility)
        }
    }

    @Test
    fun signingOutForgetsTheSessionAndReturnsToLogin() {
        val home = openHome()
        // Waits for the token flag to be set, so the check below that sign out clears it cannot be
        // raced by the flag being set late.
        waitUntil { SharedPrefs.getBoolean(context, "TOKEN_REFRESHED", false) }
        tapDrawerGroup(home, "Sign Out")
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(home.isFinishing)
        // The session id is reset to an empty string and the stored user data is removed.
        assertEquals("", SharedPrefs.getString(context, "sessionid"))
        assertNull(SharedPrefs.getUserData(context))
        // The default passed is true, so reading false means sign out stored false explicitly.
        assertEquals(false, SharedPrefs.getBoolean(context, "TOKEN_REFRESHED", true))
    }

    @Test
    fun referAFriendSharesThePlayLink() {
        val home = openHome()
        tapDrawerGroup(home, "Refer a Friend")
        val chooser = shadowOf(home).nextStartedActivity
        // The share goes through a chooser, and the real send intent is carried inside it as
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The getParcelableExtra form that takes only a key is deprecated on newer APIs, hence the
        // suppression.
        @Suppress("DEPRECATION") val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        // The shared text ends with the app's Play Store link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://play.google.com/store/apps/details?id=com.app.ehealthai.patient"))
    }

    @Test
    fun theBillingSummaryShowsTheVisitsAndAmounts() {
        AppTestSupport.signIn()
        // BillingSummary is launched directly, with no intent extras, and loads its figures
        // itself.
        val billing = launch(BillingSummary::class.java).get()
        waitUntil { billing.findViewById<View>(R.id.billing_summary_view).visibility == View.VISIBLE }
        fun text(id: Int) = billing.findViewById<TextView>(id).text.toString()
        assertEquals("1", text(R.id.billing_appointments))
        assertEquals("0", text(R.id.billing_free))
        assertEquals("1", text(R.id.billing_paid))
        assertEquals("Rs 1500", text(R.id.billing_amount_paid))
        assertEquals("Rs 0", text(R.id.billing_amount_due))
    }

    @Test
    fun theBillingSummaryWithAnExpiredSessionSaysTryAgain() {
        AppTestSupport.signIn()
        // Clearing the store's sessions makes the server reject the session id that the app has
        // saved.
        StandInServer.store.sessions.clear()
        val billing = launch(BillingSummary::class.java).get()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Error: Try again" }
        // On failure, both the progress bar and the summary stay hidden.
        assertEquals(View.GONE, billing.findViewById<View>(R.id.billing_progress).visibility)
        assertEquals(View.GONE, billing.findViewById<View>(R.id.billing_summary_view).visibility)
    }
}
