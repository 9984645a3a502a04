/*
 * Checks the doctor profile opened the way a search row opens it, through Booking.openProfile with
 * the doctor passed statically. The tests cover the profile's text and its single review shown
 * under the feedback tab. They check that a recycled review row falls back to the default icon
 * when the next review has no photo. They also cover both routes of the book button: straight to
 * confirmation when a slot came with the profile, and to the calendar when none did. Removing a
 * favourite asks for confirmation first.
 */
package com.app.ehealthai.booking

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.AppTestSupport.waitForStart
import com.app.ehealthai.AppTestSupport.waitUntil
import com.app.ehealthai.R
import com.app.ehealthai.adapters.recyclerViewAdapters.FeedbackRecyclerViewAdapter
import com.app.ehealthai.models.responses.rating
import com.app.ehealthai.ui.activities.AppointmentConfirmationActivity
import com.app.ehealthai.ui.activities.BookAppointmentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer

/** The doctor profile, booking from the profile, the favourite heart on the profile. */
@RunWith(RobolectricTestRunner::class)
class DoctorProfileTest {

    @Before
    fun setUp() {
        // Each test starts from a server reset to its seed, with the clock at midnight, and then
        // signs in.
        AppTestSupport.startApp()
        AppTestSupport.signIn()
    }

    /** Frees the port for tests that bind it themselves. */
    @After
    fun tearDown() = StandInServer.stop()

    @Test
    fun profileShowsTheDoctorAndTheReviewsUnderFeedback() {
        val profile = Booking.openProfile(Booking.doctor(Booking.AYESHA))
        assertEquals("Ayesha Malik", profile.findViewById<TextView>(R.id.doctor_name).text.toString())
        assertEquals("Capital Care Clinic", profile.findViewById<TextView>(R.id.facilitydetails).text.toString())
        val reviews = profile.findViewById<RecyclerView>(R.id.review_recycler_view)
        // The reviews arrive later; the adapter has one item once the server's answer is in.
        waitUntil { reviews.adapter?.itemCount == 1 }
        // Feedback swaps the panels: the feedback layout is shown and the bio is made invisible,
        // not gone.
        profile.findViewById<View>(R.id.feedback).performClick()
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.feed_layout).visibility)
        assertEquals(View.INVISIBLE, profile.findViewById<View>(R.id.bio_layout).visibility)
        // The review's comment text is read from doctor_speciality in the row.
        val review = laidOut(reviews).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Listened carefully and explained everything.", review.findViewById<TextView>(R.id.doctor_speciality).text.toString())
    }

    @Test
    fun aRecycledReviewRowWithoutAPhotoShowsTheDefaultIcon() {
        val profile = Booking.openProfile(Booking.doctor(Booking.AYESHA))
        // The reviews differ only in their image, and the second has null.
        fun review(image: String?) = rating(1, Booking.AYESHA, 1, "Sara", "Khan", image, 5f, "", "")
        // The adapter is built directly with an empty click handler, so one holder can be bound
        // twice, as a recycled row would be.
        val adapter = FeedbackRecyclerViewAdapter(profile, listOf(review("sara_khan.png"), review(null))) {}
        val row = adapter.onCreateViewHolder(profile.findViewById(R.id.review_recycler_view), 0)
        adapter.onBindViewHolder(row, 0)
        // The wait lasts until the first bind's photo has loaded as a bitmap other than the
        // default icon, so the second bind starts from a row that holds a real photo.
        waitUntil { row.doctorIcon.drawable is android.graphics.drawable.BitmapDrawable && shadowOf(row.doctorIcon.drawable).createdFromResId != R.drawable.doctor_icon }
        adapter.onBindViewHolder(row, 1)
        // After a rebind with a null image, the row must show the default drawable again rather
        // than the earlier photo.
        assertEquals(R.drawable.doctor_icon, shadowOf(row.doctorIcon.drawable).createdFromResId)
    }

    @Test
    fun bookingWithTheSlotChosenOnTheListGoesToConfirmation() {
        // Passing a time extra makes the book button skip the calendar.
        val profile = Booking.openProfile(Booking.doctor(Booking.AYESHA), time = "14:00")
        profile.findViewById<View>(R.id.see_doctor_btn).performClick()
        val next = waitForStart(profile, AppointmentConfirmationActivity::class.java)
        assertEquals("101", next.getStringExtra("doctorId"))
        assertEquals(Booking.today, next.getStringExtra("appointmentDate"))
        assertEquals("14:00", next.getStringExtra("startTime"))
        // wholeTime is the 14:00 start plus the doctor's 30-minute interval, written as 12-hour
        // text.
        assertEquals("02:00 pm - 02:30 pm", next.getStringExtra("wholeTime"))
        assertEquals("1", next.getStringExtra("specialtyId"))
        assertEquals("1000", next.getStringExtra("fee"))
        assertEquals("no", next.getStringExtra("free"))
    }

    @Test
    fun bookingWithoutASlotOpensTheCalendar() {
        // No time is passed; free = yes checks that the flag reaches the calendar unchanged.
        val profile = Booking.openProfile(Booking.doctor(Booking.AYESHA), free = "yes")
        profile.findViewById<View>(R.id.see_doctor_btn).performClick()
        val next = waitForStart(profile, BookAppointmentActivity::class.java)
        // The fee is passed on even for a free visit.
        assertEquals("1000", next.getStringExtra("fee"))
        assertEquals("yes", next.getStringExtra("free"))
    }

    @Test
    fun removingAFavouriteOnTheProfileAsksFirst() {
        // The test expects doctor 102 to start as a favourite, which is why it waits for the
        // cfavicon drawable before tapping.
        val profile = Booking.openProfile(Booking.doctor(102))
        val heart = profile.findViewById<View>(R.id.favbtn)
        waitUntil { shadowOf((heart as android.widget.ImageView).drawable).createdFromResId == R.drawable.cfavicon }
        heart.performClick()
        // Removing a favourite opens a confirmation dialog; pressYes accepts it whichever
        // AlertDialog class is used.
        pressYes()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Removed from favourite doctor list" }
        // The pair (1, 102) must be gone from the server's favourites.
        assertFalse(StandInServer.store.favourites.contains(1 to 102))
    }
}
