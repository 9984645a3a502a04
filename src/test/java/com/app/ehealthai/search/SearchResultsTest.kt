/*
 * Exercises what a single search result for the general physician offers: its map marker and info
 * window, choosing a time slot, booking, opening the profile, and the favourite heart. Each test
 * resets the shared static state, starts the app and runs the same search, expecting exactly one
 * doctor. The row helper finds that doctor's row among the list's on-screen children, and rows are
 * looked up again after any tap because the list redraws them. Booking and profile checks read the
 * extras of the activity the search starts, while the favourite test checks both the server's
 * store and the activity's static favourites list.
 */
package com.app.ehealthai.search

import android.content.DialogInterface
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.AppTestSupport.waitForStart
import com.app.ehealthai.AppTestSupport.waitUntil
import com.app.ehealthai.R
import com.app.ehealthai.search.SearchScreens.openSearch
import com.app.ehealthai.search.SearchScreens.row
import com.app.ehealthai.search.SearchScreens.search
import com.app.ehealthai.ui.activities.AppointmentConfirmationActivity
import com.app.ehealthai.ui.activities.DoctorProfileActivity
import com.app.ehealthai.ui.activities.FindDoctorNewSearchActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer
import java.time.LocalDate

/** What a result of the doctor search offers: the map, slots, booking, profile, favourites. */
@RunWith(RobolectricTestRunner::class)
class SearchResultsTest {

    /**
     * The only doctor the general physician search returns; rows are located by this name text.
     */
    private val doctor = "Dr. Ayesha Malik"

    @Before
    fun setUp() {
        SearchScreens.resetShared()
        AppTestSupport.startApp()
    }

    @After
    fun tearDown() = SearchScreens.resetShared()

    /**
     * Fails at once unless exactly this one doctor comes back, so later steps can rely on a single
     * row.
     */
    private fun searchGeneralPhysician(): FindDoctorNewSearchActivity =
        openSearch().also { assertEquals(listOf(doctor), search(it, "General Physician")) }

    /**
     * Looked up afresh on each call because tapping a slot redraws the rows, leaving earlier views
     * stale.
     */
    private fun slots(search: FindDoctorNewSearchActivity) = row(search, doctor).findViewById<LinearLayout>(R.id.ll_slots)

    @Test
    fun theMapShowsAMarkerPerDoctorAndItsInfoWindowSearchesForIt() {
        val search = searchGeneralPhysician()
        val fragment = search.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // The map starts hidden; the map toggle then shows it.
        assertEquals(View.GONE, fragment.requireView().visibility)
        search.findViewById<View>(R.id.c4map).performClick()
        assertEquals(View.VISIBLE, fragment.requireView().visibility)
        var map: GoogleMap? = null
        // getMapAsync hands the map over through a callback, so the test polls until it has
        // arrived.
        fragment.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap) {
                map = googleMap
            }
        })
        waitUntil { map != null }
        // single() asserts one marker per doctor: one result, one marker.
        val marker = map!!.markers.single()
        assertEquals("Name : Ayesha Malik", marker.title)
        // The info window comes from the adapter the screen installed and must show the same title
        // as the marker.
        val window = map!!.infoWindowAdapter!!.getInfoWindow(marker)!!
        assertEquals("Name : Ayesha Malik", window.findViewById<TextView>(R.id.title).text.toString())
        // Clicking the info window puts the name without the "Name : " prefix in the search box,
        // hides the map again and leaves the same single result.
        map!!.onInfoWindowClickListener!!.onInfoWindowClick(marker)
        assertEquals("Ayesha Malik", search.findViewById<AutoCompleteTextView>(R.id.searchspec).text.toString())
        assertEquals(View.GONE, fragment.requireView().visibility)
        assertEquals(listOf(doctor), SearchScreens.results(search))
    }

    @Test
    fun aTappedSlotIsTheRowsChosenTimeAndBookingNeedsOne() {
        val search = searchGeneralPhysician()
        // Booking before any slot is tapped is refused with a toast.
        row(search, doctor).findViewById<View>(R.id.book_now_btn).performClick()
        assertEquals("Time Slot must be selected", ShadowToast.getTextOfLatestToast())
        // Child 1 is the second slot button; its label is kept to compare with the row's time
        // line.
        val slot = slots(search).getChildAt(1) as Button
        val label = slot.text.toString()
        slot.performClick()
        // The rows are drawn again: the new row shows the choice.
        assertEquals("Selected Time : $label", row(search, doctor).findViewById<TextView>(R.id.time_selected).text.toString())
        // Only the tapped slot gets the selected background; child 0 keeps the unselected one.
        assertEquals(R.drawable.crtimeselectbg, shadowOf(slots(search).getChildAt(1).background).createdFromResId)
        assertEquals(R.drawable.timeunselectbg2, shadowOf(slots(search).getChildAt(0).background).createdFromResId)
    }

    @Test
    fun bookingAResultOpensTheConfirmationWithTheSlot() {
        val search = searchGeneralPhysician()
        // Child 0 is the first slot, expected to start at 14:00 in the extras below.
        val slot = slots(search).getChildAt(0) as Button
        val label = slot.text.toString()
        slot.performClick()
        row(search, doctor).findViewById<View>(R.id.book_now_btn).performClick()
        val booking = waitForStart(search, AppointmentConfirmationActivity::class.java)
        // All extras are collected into one map, so a missing key shows up as null in the single
        // comparison.
        val extras = listOf("doctorId", "appointmentDate", "startTime", "interval", "appType", "fee", "currency", "free", "specialtyId")
            .associateWith { booking.getStringExtra(it) }
        assertEquals(
            mapOf(
                "doctorId" to "101", "appointmentDate" to LocalDate.now().toString(), "startTime" to "14:00",
                "interval" to "30", "appType" to "online", "fee" to "1000", "currency" to "Rs", "free" to "no",
                "specialtyId" to "1"
            ),
            extras
        )
        // wholeTime starts with the tapped slot's label and a dash; its end is not checked.
        assertTrue(booking.getStringExtra("wholeTime")!!.startsWith("$label - "))
    }

    @Test
    fun theDoctorsNameOpensTheProfile() {
        val search = searchGeneralPhysician()
        row(search, doctor).findViewById<View>(R.id.tvDocName).performClick()
        val profile = waitForStart(search, DoctorProfileActivity::class.java)
        // The doctor reaches the profile through a static field rather than an extra; its id
        // matches the doctorId sent when booking.
        assertEquals(101, DoctorProfileActivity.doctorData!!.id)
        assertEquals(LocalDate.now().toString(), profile.getStringExtra("date"))
        assertEquals("online", profile.getStringExtra("aptype"))
    }

    @Test
    fun theHeartRemovesAndAddsTheFavourite() {
        // Seeds the store's favourites with the pair (1, 101) before the screen opens, so the
        // search fills its static favourites list with 101.
        StandInServer.store.favourites.add(1 to 101)
        val search = openSearch()
        waitUntil { 101 in FindDoctorNewSearchActivity.favdocList }
        search(search, "General Physician")
        val heart = row(search, doctor).findViewById<View>(R.id.favbtn)
        // The filled heart drawable marks a doctor already in the favourites.
        assertEquals(R.drawable.cfavicon, shadowOf((heart as android.widget.ImageView).drawable).createdFromResId)
        heart.performClick()
        // Removing asks for confirmation; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Removed from favourite doctor list" }
        // Removal shows both in the server's store and in the static list the screen keeps.
        assertFalse((1 to 101) in StandInServer.store.favourites)
        assertFalse(101 in FindDoctorNewSearchActivity.favdocList)
        // The same view is tapped again; adding is waited for by its toast with no dialog clicked.
        heart.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Added to favourite doctor list" }
        assertTrue((1 to 101) in StandInServer.store.favourites)
    }
}
