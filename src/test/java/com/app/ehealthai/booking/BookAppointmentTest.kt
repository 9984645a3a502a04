/*
 * Exercises the calendar booking screen, reached from a doctor profile's book button with no slot
 * chosen, and the favourite heart on that screen. calendar() opens the profile, presses book,
 * launches the screen that started and waits until its view pager has an adapter. After that,
 * tab() finds the online or walk-in fragment's view by its class. The tests check the slot list
 * and the extras passed on to confirmation, and how the server's clock drops slots that have
 * already begun. They also check that Sunday has no walk-in hours, that an error reply for a new
 * date clears the earlier slots, and that the heart stores a favourite.
 */
package com.app.ehealthai.booking

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.AppTestSupport.waitForStart
import com.app.ehealthai.AppTestSupport.waitUntil
import com.app.ehealthai.R
import com.app.ehealthai.ui.activities.AppointmentConfirmationActivity
import com.app.ehealthai.ui.activities.BookAppointmentActivity
import com.app.ehealthai.ui.fragments.BookAppointmentType.BookOnlineFragment
import com.app.ehealthaidoctor.ui.fragments.BookAppointmentType.BookWalkinFragment
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import java.time.temporal.TemporalAdjusters

/** Booking by calendar, the favourite heart on the booking screen. */
@RunWith(RobolectricTestRunner::class)
class BookAppointmentTest {

    @Before
    fun setUp() {
        // The clock is pinned to midnight here; one test moves it later after this call but before
        // it opens the screen.
        AppTestSupport.startApp()
        AppTestSupport.signIn()
    }

    /** Frees the port for tests that bind it themselves. */
    @After
    fun tearDown() = StandInServer.stop()

    /** The calendar, opened from the profile's book button (no slot chosen), once today's slots are in. */
    private fun calendar(type: String = "online"): BookAppointmentActivity {
        // The profile gets no time extra, so its book button opens the calendar instead of
        // confirmation.
        val profile = Booking.openProfile(Booking.doctor(Booking.AYESHA, type), type = type)
        profile.findViewById<View>(R.id.see_doctor_btn).performClick()
        val screen = AppTestSupport.launch(BookAppointmentActivity::class.java, waitForStart(profile, BookAppointmentActivity::class.java)).get()
        // Until the pager has an adapter, neither tab fragment exists for tab() to find.
        waitUntil { screen.findViewById<ViewPager>(R.id.set_appt_type_view_pager).adapter != null }
        return screen
    }

    /**
     * The last attached fragment of that class is used; requireView throws if it has no view yet.
     */
    private inline fun <reified T : Fragment> tab(screen: BookAppointmentActivity): View =
        screen.supportFragmentManager.fragments.last { it.javaClass == T::class.java }.requireView()

    @Test
    fun aVideoSlotOfTheDayIsBookedThroughConfirmation() {
        val screen = calendar()
        // laidOut measures the list at 1080x1920, so its rows are bound and
        // findViewHolderForAdapterPosition can return them.
        val slots = laidOut(tab<BookOnlineFragment>(screen).findViewById(R.id.appointment_type_recycler_view))
        // Video hours of 14:00-17:00 in 30-minute slots give 6 rows: 14:00, 14:30, 15:00, 15:30,
        // 16:00 and 16:30.
        assertEquals(6, slots.adapter!!.itemCount)
        val row = slots.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("02:00 pm - 02:30 pm", row.findViewById<TextView>(R.id.appointment_time).text.toString())
        row.findViewById<View>(R.id.book_btn).performClick()
        val next = waitForStart(screen, AppointmentConfirmationActivity::class.java)
        assertEquals("online", next.getStringExtra("appType"))
        assertEquals(Booking.today, next.getStringExtra("appointmentDate"))
        // startTime is passed in 24-hour form, while the row shows 12-hour text.
        assertEquals("14:00", next.getStringExtra("startTime"))
        assertEquals("1", next.getStringExtra("specialtyId"))
        assertEquals("no", next.getStringExtra("free"))
    }

    @Test
    fun aVideoSlotBookedAfterAWalkInSearchCarriesTheVideoFee() {
        // The profile is searched as a walk-in, but the slot is booked from the online tab, so the
        // fee passed on must be the video fee.
        val screen = calendar("walkin")
        val slots = laidOut(tab<BookOnlineFragment>(screen).findViewById(R.id.appointment_type_recycler_view))
        slots.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.book_btn).performClick()
        val next = waitForStart(screen, AppointmentConfirmationActivity::class.java)
        // For this doctor the video fee is 1000, in Rs.
        assertEquals("1000" to "Rs", next.getStringExtra("fee") to next.getStringExtra("currency"))
    }

    @Test
    fun todaysSlotsThatHaveBegunAreNotOffered() {
        // At 14:10 the 14:00 slot has begun, so one of the six slots is dropped and 14:30 leads,
        // leaving 5 rows.
        AppTestSupport.serverTime(LocalTime.of(14, 10))
        val slots = laidOut(tab<BookOnlineFragment>(calendar()).findViewById(R.id.appointment_type_recycler_view))
        assertEquals(5, slots.adapter!!.itemCount)
        val first = slots.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("02:30 pm - 03:00 pm", first.findViewById<TextView>(R.id.appointment_time).text.toString())
    }

    @Test
    fun aDayWithoutWalkInHoursShowsNoWalkInSlots() {
        val screen = calendar()
        // nextOrSame gives today when today is Sunday and otherwise the coming Sunday, never a
        // past date.
        val sunday = LocalDate.now().with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY))
        val calendar = screen.findViewById<MaterialCalendarView>(R.id.calender_view)
        // CalendarDay.from takes a zero-based month here, hence monthValue - 1.
        val day = CalendarDay.from(sunday.year, sunday.monthValue - 1, sunday.dayOfMonth)
        // When Sunday's tile is not in the month shown, the third child of the calendar's first
        // child is tapped, which must bring that tile into view for the next line.
        if (calendar.findViewWithTag<View>(day) == null) ((calendar.getChildAt(0) as ViewGroup).getChildAt(2)).performClick()
        calendar.findViewWithTag<View>(day).performClick()
        // Both conditions are needed: the date changes as soon as the tile is tapped, and the
        // calendar being enabled again is what marks the reply as handled.
        waitUntil { BookAppointmentActivity.appointmentDate == sunday.toString() && calendar.isEnabled }
        assertEquals(View.VISIBLE, tab<BookWalkinFragment>(screen).findViewById<View>(R.id.no_appointments_text).visibility)
        // The online list for that Sunday is not empty, so only the walk-in tab lacks slots.
        assertTrue(BookAppointmentActivity.openOnlineList.isNotEmpty())
    }

    @Test
    fun anErrorReplyForANewDateLeavesNoSlotsOfTheEarlierDate() {
        val screen = calendar()
        // With no sessions left, the server refuses the next request, so the date change gets an
        // error reply.
        StandInServer.store.sessions.clear()
        val tomorrow = LocalDate.now().plusDays(1)
        val calendar = screen.findViewById<MaterialCalendarView>(R.id.calender_view)
        val day = CalendarDay.from(tomorrow.year, tomorrow.monthValue - 1, tomorrow.dayOfMonth)
        if (calendar.findViewWithTag<View>(day) == null) ((calendar.getChildAt(0) as ViewGroup).getChildAt(2)).performClick()
        calendar.findViewWithTag<View>(day).performClick()
        waitUntil { calendar.isEnabled }
        // The selected date still moves to tomorrow even though the reply failed.
        assertEquals(tomorrow.toString(), BookAppointmentActivity.appointmentDate)
        // A null adapter counts as zero rows; either way, today's six slots must not remain.
        assertEquals(0, laidOut(tab<BookOnlineFragment>(screen).findViewById(R.id.appointment_type_recycler_view)).adapter?.itemCount ?: 0)
    }

    @Test
    fun theHeartAddsTheDoctorToFavourites() {
        val screen = calendar()
        // Adding a favourite here needs no confirmation dialog, unlike removing one on the
        // profile.
        screen.findViewById<View>(R.id.favbtn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Successful" }
        // Favourites are stored as pairs of patient id and doctor id; patient 1 is the one signed
        // in.
        assertTrue(StandInServer.store.favourites.contains(1 to Booking.AYESHA))
    }
}
