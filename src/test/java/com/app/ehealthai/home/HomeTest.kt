/*
 * Tests Home: its tiles and health card, the contact link, the daily sync of search suggestions
 * cached in SharedPrefs, sending the push token, an empty session, and See a Doctor. The sync
 * stores its result as JSON under "allmap" and "alldata" and writes "lastsyncdate" last. Several
 * tests therefore wait for lastsyncdate to equal today as the sign that the sync has finished. The
 * push token test moves the default time zone around Home's launch and restores it in a finally
 * block.
 */
package com.app.ehealthai.home

import android.content.Intent
import android.net.Uri
import android.view.View
import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.AppTestSupport.launch
import com.app.ehealthai.AppTestSupport.waitForStart
import com.app.ehealthai.AppTestSupport.waitUntil
import com.app.ehealthai.R
import com.app.ehealthai.ui.activities.BloodBank
import com.app.ehealthai.ui.activities.CallAmbulance
import com.app.ehealthai.ui.activities.CoronaVirus
import com.app.ehealthai.ui.activities.FindDoctorNewSearchActivity
import com.app.ehealthai.ui.activities.HomeActivity
import com.app.ehealthai.ui.activities.LoginActivity
import com.app.ehealthai.ui.activities.MyAppointmentsActivityNew
import com.app.ehealthai.ui.activities.MyFavourites
import com.app.ehealthai.ui.activities.MyVitals
import com.app.ehealthai.ui.activities.UserDocumentsActivity
import com.app.ehealthai.ui.activities.AppNotificationsActivity
import com.app.ehealthai.ui.activities.chat.UserChatsActivity
import com.app.ehealthai.ui.activities.profile.UserProfileActivity
import com.app.ehealthai.utils.SharedPrefs
import com.google.gson.Gson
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
import java.text.SimpleDateFormat
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.Date
import java.util.TimeZone

/** The home dashboard, contact us, its daily sync, the push token, see a doctor and the session check. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Two-digit day and unpadded month, so day 5 of month 3 gives "05/3/" followed by the year;
     * the waits below only end if this matches what the app stores.
     */
    private val today get() = SimpleDateFormat("dd/M/yyyy").format(Date())

    @Before
    fun setUp() = AppTestSupport.startApp()

    /** Frees the server's port for tests that bind it themselves. */
    @After
    fun tearDown() = StandInServer.stop()

    private fun openHome(): HomeActivity = launch(HomeActivity::class.java, AppTestSupport.signIn()).get()

    @Test
    fun eachTileOpensItsScreen() {
        val home = openHome()
        // linkedMapOf keeps insertion order, and the tile ids do not all match their screens, for
        // example myAppointmentsContainer opens MyFavourites.
        val tiles = linkedMapOf(
            R.id.myProfileContainer to UserProfileActivity::class.java,
            R.id.coronaContainer to CoronaVirus::class.java,
            R.id.freeconsultContainer to MyAppointmentsActivityNew::class.java,
            R.id.myAppointmentsContainer to MyFavourites::class.java,
            R.id.myVitalsContainer to MyVitals::class.java,
            R.id.bloodbankContainer to BloodBank::class.java,
            R.id.myRecordsContainer to UserDocumentsActivity::class.java,
            R.id.myMedicineContainer to UserChatsActivity::class.java,
            R.id.ambulanceContainer to CallAmbulance::class.java,
            R.id.notif_btn to AppNotificationsActivity::class.java
        )
        for ((tile, screen) in tiles) {
            home.findViewById<View>(tile).performClick()
            // nextStartedActivity removes the start it returns, so each tile is checked against
            // its own start alone.
            val started = shadowOf(home).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
            // Vitals opened from Home get an empty "from" extra.
            if (screen == MyVitals::class.java) assertEquals("", started.getStringExtra("from"))
            // The free consult tile opens the appointments with an empty "csquery" extra.
            if (screen == MyAppointmentsActivityNew::class.java) assertEquals("", started.getStringExtra("csquery"))
        }
        // The greeting shows the default account's name.
        assertEquals("Sara Khan", home.findViewById<android.widget.TextView>(R.id.username).text.toString())

        // My Health swaps the doctor profile card for the health card, and back swaps them again.
        home.findViewById<View>(R.id.myHealthContainer).performClick()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.my_health_card_view).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.doctor_profile_card_view).visibility)
        home.findViewById<View>(R.id.back_btn).performClick()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.doctor_profile_card_view).visibility)
    }

    @Test
    fun contactUsOpensTheContactFormInTheBrowser() {
        val home = openHome()
        home.findViewById<View>(R.id.contact_us_btn).performClick()
        val started = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("https://health-app.example/elements/contact-forms/"), started.data)
    }

    @Test
    fun homeSyncsTheSearchSuggestionsAndCachesThemForTheDay() {
        openHome()
        waitUntil { SharedPrefs.getString(context, "lastsyncdate") == today }
        // allmap holds a JSON object that maps each suggestion title to its kind.
        val cached = Gson().fromJson(SharedPrefs.getString(context, "allmap"), HashMap::class.java)
        assertEquals("doctor", cached["Ayesha Malik"])
        // "specility" is the kind exactly as the sync stores it.
        assertEquals("specility", cached["General Physician"])
        // The in-memory map matches the cached copy.
        assertEquals(cached, HomeActivity.allMap)
        // alldata holds a JSON array of the suggestion titles.
        assertTrue(Gson().fromJson(SharedPrefs.getString(context, "alldata"), List::class.java).contains("Ayesha Malik"))
    }

    @Test
    fun aCacheOfTodayIsReadAndAnOlderOneSyncsAgain() {
        // The sign-in intent is kept and reused for both launches below.
        val home = AppTestSupport.signIn()
        // A cache dated today with a made-up entry, so a result from the server could not be
        // mistaken for it.
        SharedPrefs.save(context, "allmap", "{\"Cached title\":\"custom\"}")
        SharedPrefs.save(context, "alldata", "[\"Cached title\"]")
        SharedPrefs.save(context, "lastsyncdate", today)
        launch(HomeActivity::class.java, Intent(home))
        // The map equals the cache exactly, so Home read it and did not sync.
        assertEquals(mapOf("Cached title" to "custom"), HomeActivity.allMap)
        assertEquals(listOf("Cached title"), HomeActivity.alldataList)

        // Backdating the cache makes the next launch sync again.
        SharedPrefs.save(context, "lastsyncdate", "1/1/2000")
        launch(HomeActivity::class.java, Intent(home))
        waitUntil { SharedPrefs.getString(context, "lastsyncdate") == today }
        // The new sync replaces the map rather than merging into it, so the cached entry is gone.
        assertNull(HomeActivity.allMap["Cached title"])
        assertEquals("doctor", HomeActivity.allMap["Ayesha Malik"])
    }

    @Test
    fun thePushTokenIsSentAndMarkedAsSent() {
        // A zone where it is now 14:00 to 14:59, so that the time sent is past noon.
        val zone = TimeZone.getDefault()
        // Hours to add to UTC to reach 14, kept in −9..14; at 20 UTC, floorMod(−6, 24) gives 18,
        // which is above 14, so the offset is −6 and local time is 14:xx.
        val offset = Math.floorMod(14 - ZonedDateTime.now(ZoneOffset.UTC).hour, 24).let { if (it > 14) it - 24 else it }
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)))
        try {
            openHome()
            waitUntil { SharedPrefs.getBoolean(context, "TOKEN_REFRESHED", false) }
        } finally {
            // Restored in finally even if the launch or the wait fails, so later tests keep the
            // original zone.
            TimeZone.setDefault(zone)
        }
        // single also checks that the token was sent exactly once.
        val sent = StandInServer.store.pushTokens.single()
        assertEquals("1", sent["user_id"])
        assertEquals("android", sent["device_type"])
        assertEquals(SharedPrefs.getString(context, "Token"), sent["token"])
        // Characters 11 and 12 hold the hour; at 14:xx, a value of 12 or more shows the hour is
        // written on a 24-hour clock, where a 12-hour clock would write 02.
        assertTrue(sent["version_time"]!!.substring(11, 13).toInt() >= 12)
    }

    @Test
    fun anEmptySessionTimesOutToLogin() {
        val intent = AppTestSupport.signIn()
        // An empty session id makes Home treat the session as timed out.
        SharedPrefs.save(context, "sessionid", "")
        val home = launch(HomeActivity::class.java, intent).get()
        // The toast is already shown when the launch returns.
        assertTrue(ShadowToast.showedToast("Session Timed Out.Please Re-Login"))
        waitForStart(home, LoginActivity::class.java)
        assertTrue(home.isFinishing)
        assertNull(SharedPrefs.getUserData(context))
        // The default passed is true, so false means the flag was stored as false.
        assertEquals(false, SharedPrefs.getBoolean(context, "TOKEN_REFRESHED", true))
    }

    @Test
    fun seeADoctorSyncsThenOpensTheSearchForPaidVisits() {
        val home = openHome()
        // Waits for the launch sync first, so it cannot refill the map after the clear below.
        waitUntil { SharedPrefs.getString(context, "lastsyncdate") == today }
        // Emptied so that See a Doctor has to fetch the suggestions again before opening the
        // search.
        HomeActivity.allMap.clear()
        home.findViewById<View>(R.id.seeADoctorContainer).performClick()
        // The spinner shows while that fetch runs.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.refreshe_progress_bar).visibility)
        val search = waitForStart(home, FindDoctorNewSearchActivity::class.java)
        assertEquals("no", search.getStringExtra("free"))
        // No speciality is preselected.
        assertEquals("", search.getStringExtra("speciality"))
        // The map has been filled again by the fetch that See a Doctor made.
        assertEquals("doctor", HomeActivity.allMap["Ayesha Malik"])
        assertEquals(View.GONE, home.findViewById<View>(R.id.refreshe_progress_bar).visibility)
    }

    @Test
    fun seeADoctorWithAnExpiredSessionSaysTryAgain() {
        val home = openHome()
        waitUntil { SharedPrefs.getString(context, "lastsyncdate") == today }
        // With the sessions cleared, the fetch fails, so no screen starts and the spinner is
        // hidden again.
        StandInServer.store.sessions.clear()
        home.findViewById<View>(R.id.seeADoctorContainer).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Error:Try Again" }
        assertNull(shadowOf(home).nextStartedActivity)
        assertEquals(View.GONE, home.findViewById<View>(R.id.refreshe_progress_bar).visibility)
    }
}
