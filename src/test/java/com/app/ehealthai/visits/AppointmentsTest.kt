/*
 * Exercises the appointment screens with Robolectric against StandInServer's store, under the
 * Visits.PHONE configuration. Visits books a visit for today and opens the list from the sign-in
 * intent kept in home. Visits.clickRow turns a clicked row into the intent of the screen it
 * starts, which the tests then launch. Besides today's booking, the store holds two earlier visits
 * for the patient: a closed walk-in (appointment 1) and a cancelled video visit. detailsScreen
 * reaches those two through the list's ra view. Beyond the screens, the tests check the stored
 * status and rating, the media players the details screen creates, and the threads that poll them.
 */
package com.app.ehealthai.visits

import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.AppTestSupport.launch
import com.app.ehealthai.AppTestSupport.waitForStart
import com.app.ehealthai.AppTestSupport.waitUntil
import com.app.ehealthai.R
import com.app.ehealthai.adapters.recyclerViewAdapters.MyAppointmentsRecyclerViewAdapter
import com.app.ehealthai.ui.activities.AppointmentDetailsActivity
import com.app.ehealthai.ui.activities.MyAppointmentsActivityNew
import com.app.ehealthai.ui.activities.ratingActivity
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.spans.DotSpan
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubs.server.Document
import stubs.server.StandInServer
import java.net.InetSocketAddress

/** The appointment list and its filters, a visit's details, voice note, cancelling and rating. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = Visits.PHONE)
class AppointmentsTest {

    /**
     * The intent returned by signing in. Every list screen in these tests is opened from it.
     */
    private lateinit var home: Intent

    @Before
    fun setUp() {
        AppTestSupport.startApp()
        home = AppTestSupport.signIn()
    }

    @Test
    fun theListShowsTheUpcomingVisitAndMarksItsDay() {
        Visits.bookToday("online")
        val list = Visits.openMyAppointments(home)
        waitUntil { Visits.rows(list)?.adapter?.itemCount == 1 }
        assertEquals("Total Appointments:  1", list.findViewById<TextView>(R.id.appointment_numbers).text.toString())
        // rowTexts returns an empty string until the row's view holder is laid out, so this wait
        // covers the bind.
        waitUntil { rowTexts(list, 0) != "" }
        val row = rowTexts(list, 0)
        assertTrue(row, row.contains("Ayesha Malik (General Physician)") && row.contains("open"))
        // Calendar cells are the TextViews under the calendar view, each tagged with its
        // CalendarDay. Today's cell must carry exactly one DotSpan, for the one visit booked
        // today.
        val today = cells(list.findViewById(R.id.my_appointments_calender_view)).first { it.tag == CalendarDay.today() }
        assertEquals(1, (today.text as Spanned).getSpans(0, today.text.length, DotSpan::class.java).size)
    }

    @Test
    fun theTabsAndTypesFilterTheList() {
        Visits.bookToday("online")
        val list = Visits.openMyAppointments(home)
        // After ra, the list holds the two earlier visits, and the online filter keeps only the
        // cancelled one. Moving to upa with that filter still set leaves only today's open online
        // booking. walkin then leaves nothing and shows the empty image.
        list.findViewById<View>(R.id.ra).performClick()
        waitUntil { Visits.rows(list)?.adapter?.itemCount == 2 }
        list.findViewById<View>(R.id.online).performClick()
        waitUntil { Visits.rows(list)?.adapter?.itemCount == 1 }
        assertTrue(rowTexts(list, 0).contains("cancelled_patient"))
        list.findViewById<View>(R.id.upa).performClick()
        waitUntil { Visits.rows(list)?.adapter?.itemCount == 1 && rowTexts(list, 0).contains("open") }
        list.findViewById<View>(R.id.walkin).performClick()
        waitUntil { list.findViewById<View>(R.id.no_appointments_img)?.visibility == View.VISIBLE }
    }

    @Test
    fun aTappedCalendarDayListsThatDaysVisitsOnly() {
        Visits.bookToday("online")
        val list = Visits.openMyAppointments(home)
        waitUntil { Visits.rows(list)?.adapter?.itemCount == 1 }
        // Only cells tagged with a CalendarDay are days. Clicking any other shown day empties the
        // list, and clicking today brings the booked visit back.
        val days = cells(list.findViewById(R.id.my_appointments_calender_view)).filter { it.tag is CalendarDay }
        days.first { it.tag != CalendarDay.today() }.performClick()
        waitUntil { list.findViewById<View>(R.id.no_appointments_img)?.visibility == View.VISIBLE }
        days.first { it.tag == CalendarDay.today() }.performClick()
        waitUntil { Visits.rows(list)?.adapter?.itemCount == 1 }
    }

    @Test
    fun aRecycledRowOfAClosedVisitShowsJoinNowForAnOpenOne() {
        Visits.bookToday("online")
        val list = Visits.openMyAppointments(home)
        waitUntil { Visits.rows(list)?.findViewHolderForAdapterPosition(0) != null }
        // Keeps today's open visit from the first list so that it can later be bound into a row
        // that showed a closed visit.
        val open = (Visits.rows(list)!!.adapter as MyAppointmentsRecyclerViewAdapter).appointmentsList[0]
        list.findViewById<View>(R.id.ra).performClick()
        waitUntil { Visits.rows(list)?.adapter?.itemCount == 2 }
        // Scrolling makes position 1, the closed walk-in, get a view holder, and its joinnow
        // starts out hidden.
        Visits.rows(list)!!.scrollToPosition(1)
        waitUntil { Visits.rows(list)?.findViewHolderForAdapterPosition(1) != null }
        val adapter = Visits.rows(list)!!.adapter as MyAppointmentsRecyclerViewAdapter
        val row = Visits.rows(list)!!.findViewHolderForAdapterPosition(1) as MyAppointmentsRecyclerViewAdapter.ViewHolder
        assertEquals(View.GONE, row.itemView.findViewById<View>(R.id.joinnow).visibility)
        // Appending the open visit gives it position 2. Binding that same holder to it must show
        // joinnow again, so the bind has to set the button's visibility both ways, not only hide
        // it.
        adapter.appointmentsList.add(open)
        adapter.bindViewHolder(row, 2)
        assertEquals(View.VISIBLE, row.itemView.findViewById<View>(R.id.joinnow).visibility)
    }

    @Test
    fun theDetailsShowTheVisitAndTheButtonsItsStatusAllows() {
        // Position 1 after ra is the closed walk-in, which may be rated but not cancelled.
        // Position 0, the cancelled video visit, shows a disabled cancel button with a changed
        // label and no rating button.
        val closed = openDetails(1)
        assertEquals("Dr. Ayesha Malik", closed.findViewById<TextView>(R.id.appt_details_time_doctor_title).text.toString())
        assertTrue(closed.findViewById<TextView>(R.id.docnotes).text.startsWith("Dr Notes: Viral throat infection."))
        assertEquals("Patient Notes: Fever and sore throat for three days", closed.findViewById<TextView>(R.id.descriptionp).text.toString())
        assertEquals(View.VISIBLE, closed.findViewById<View>(R.id.rate_btn).visibility)
        assertEquals(View.INVISIBLE, closed.findViewById<View>(R.id.cancel_appt_btn).visibility)

        val cancelled = openDetails(0)
        val cancel = cancelled.findViewById<Button>(R.id.cancel_appt_btn)
        assertEquals("Appointment Cancelled", cancel.text.toString())
        assertFalse(cancel.isEnabled)
        assertEquals(View.INVISIBLE, cancelled.findViewById<View>(R.id.rate_btn).visibility)
    }

    @Test
    fun theDoctorsVoiceNotePlays() {
        // The device's decoder: the note the app will load from the sign-in filepath is 95 s long.
        val url = StandInServer.store.settings.filepath + "visit_note_1.m4a"
        // The seek bar's max is later expected to equal the duration registered here for the
        // note's data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(95000, 0))
        val details = openDetails(1)
        // audiobtn appears only after the screen has loaded the note, hence the wait before
        // clicking it.
        waitUntil { details.findViewById<View>(R.id.audiobtn).visibility == View.VISIBLE }
        details.findViewById<ImageButton>(R.id.audiobtn).performClick()
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.player).visibility)
        details.findViewById<View>(R.id.playBtn).performClick()
        assertTrue(details.mp.isPlaying)
        assertEquals(95000, details.findViewById<android.widget.SeekBar>(R.id.positionBar).max)

        // Closing the panel stops the note; reopened, it plays again. A call the player's state
        // does not allow puts it in error, as on a device.
        shadowOf(details.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)
        // Clicking the player panel closes it. The second play must then succeed on the same
        // player while invalid calls are emulated.
        details.findViewById<View>(R.id.player).performClick()
        details.findViewById<ImageButton>(R.id.audiobtn).performClick()
        details.findViewById<View>(R.id.playBtn).performClick()
        assertTrue(details.mp.isPlaying)
    }

    @Test
    fun theVoiceNotePlayersAreReleasedAndStopPollingWhenTheScreenCloses() {
        val url = StandInServer.store.settings.filepath + "visit_note_1.m4a"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(95000, 0))
        // A second m4a document, added before the screen opens, makes the details screen create
        // two players.
        StandInServer.store.documents.add(Document(9, 1, 101, 1, "visit_note_1.m4a", "Second note", "2024-11-05", "m4a"))
        val players = mutableListOf<MediaPlayer>()
        // Collects every MediaPlayer created from here on, in creation order.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        // The threads polling a details screen's player (earlier tests' screens stay open).
        fun polls() = Thread.getAllStackTraces().keys.filter { t -> t.stackTrace.any { it.className.startsWith(AppointmentDetailsActivity::class.java.name) } }.toSet()
        // Threads that were already polling before this screen opens are set aside, so only this
        // screen's threads are counted.
        val before = polls()
        val screen = detailsScreen(1)
        waitUntil { players.size == 2 && (polls() - before).size == 2 }
        // Once both players exist, the first is already released (END) while the screen is still
        // open.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players[0]).state)

        val mine = polls() - before
        // Destroying the screen must release the remaining player and end both of its polling
        // threads.
        screen.destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players[1]).state)
        waitUntil { mine.none { it.isAlive } }
    }

    @Test
    fun cancellingAVisitCancelsItOnTheServerAndReturnsToTheList() {
        val visit = Visits.bookToday("walkin")
        val list = Visits.openMyAppointments(home)
        // The walk-in booked today is row 0, and clicking its card starts the details screen.
        val details = launch(AppointmentDetailsActivity::class.java, Visits.clickRow(list, 0, R.id.appointment_card, AppointmentDetailsActivity::class.java)).get()
        details.findViewById<View>(R.id.cancel_appt_btn).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitForStart(details, MyAppointmentsActivityNew::class.java)
        assertEquals("Appointment cancelled !", ShadowToast.getTextOfLatestToast())
        assertEquals("cancelled_patient", StandInServer.store.appointments.first { it.id == visit.id }.status)
        // A successful cancel returns to the list, shows the toast, stores "cancelled_patient" and
        // sets the details screen's result code to 2.
        assertEquals(2, shadowOf(details).resultCode)
    }

    @Test
    fun aCancelTheServerRefusesKeepsTheVisitOnScreen() {
        val visit = Visits.bookToday("walkin")
        val list = Visits.openMyAppointments(home)
        val details = launch(AppointmentDetailsActivity::class.java, Visits.clickRow(list, 0, R.id.appointment_card, AppointmentDetailsActivity::class.java)).get()
        // The doctor closes the visit meanwhile.
        visit.status = "closed"
        details.findViewById<View>(R.id.cancel_appt_btn).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The server refuses to cancel the now-closed visit. The screen shows the error toast and
        // stays open, and the status remains "closed".
        waitUntil { ShadowToast.getTextOfLatestToast() == "Something went wrong" }
        assertFalse(details.isFinishing)
        assertEquals("closed", visit.status)
    }

    @Test
    fun aVisitIsRatedOnce() {
        val details = openDetails(1)
        details.findViewById<View>(R.id.rate_btn).performClick()
        // The rating intent is kept so that the rating screen can be opened twice for the same
        // visit.
        val rateIntent = waitForStart(details, ratingActivity::class.java)
        rate(rateIntent, 4f, "Very helpful")
        assertEquals("Rating Added!", ShadowToast.getTextOfLatestToast())
        val visit = StandInServer.store.appointments.first { it.id == 1 }
        // The server stores the stars as the text "4.0", together with the comment.
        assertEquals("4.0" to "Very helpful", visit.rating_number to visit.comments)

        // A second rating of the same visit is refused with a toast, and the first rating stays.
        // rate still expects the list screen to start afterwards.
        rate(rateIntent, 2f, "Second try")
        assertEquals("Rating already added", ShadowToast.getTextOfLatestToast())
        assertEquals("4.0", StandInServer.store.appointments.first { it.id == 1 }.rating_number)
    }

    @Test
    fun aRatingAnsweredWithAnHttpErrorKeepsTheRatingScreen() {
        val details = openDetails(1)
        details.findViewById<View>(R.id.rate_btn).performClick()
        val screen = launch(ratingActivity::class.java, waitForStart(details, ratingActivity::class.java)).get()
        // The server is out of service for a moment.
        StandInServer.stop()
        // A plain JDK HttpServer takes the freed port and answers every path with 503. The length
        // -1 means the response has no body.
        val down = HttpServer.create(InetSocketAddress("127.0.0.1", StandInServer.PORT), 0)
        down.createContext("/") { it.sendResponseHeaders(503, -1); it.close() }
        down.start()
        try {
            screen.findViewById<View>(R.id.submit_review).performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() == "Something went wrong" }
            assertFalse(screen.isFinishing)
        } finally {
            // Stopping with delay 0 frees the port at once. Doing this in finally restarts
            // StandInServer for later tests, even when an assertion here fails.
            down.stop(0)
            StandInServer.ensureStarted()
        }
    }

    /** Opens the details of the position-th visit of the past tab (oldest first: 0 the cancelled video visit 4, 1 the closed walk-in 1). */
    private fun openDetails(position: Int): AppointmentDetailsActivity = detailsScreen(position).get()

    /**
     * Returns the controller rather than the screen so that a test can destroy it. The list is
     * reopened each time, ra is clicked, and both earlier visits are awaited before the row is
     * clicked.
     */
    private fun detailsScreen(position: Int): ActivityController<AppointmentDetailsActivity> {
        val list = Visits.openMyAppointments(home)
        list.findViewById<View>(R.id.ra).performClick()
        waitUntil { Visits.rows(list)?.adapter?.itemCount == 2 }
        return launch(AppointmentDetailsActivity::class.java, Visits.clickRow(list, position, R.id.appointment_card, AppointmentDetailsActivity::class.java))
    }

    /**
     * Fills in and submits one rating, then waits for the appointment list to start. It serves
     * both accepted and refused ratings.
     */
    private fun rate(intent: Intent, stars: Float, comment: String) {
        val screen = launch(ratingActivity::class.java, intent).get()
        screen.findViewById<RatingBar>(R.id.ratingBar2).rating = stars
        screen.findViewById<EditText>(R.id.editText).setText(comment)
        screen.findViewById<View>(R.id.submit_review).performClick()
        waitForStart(screen, MyAppointmentsActivityNew::class.java)
    }

    /**
     * Joins the texts of a bound row with " | ". It gives "" while the row has no view holder,
     * which the waits above poll on.
     */
    private fun rowTexts(list: MyAppointmentsActivityNew, position: Int): String {
        val holder = Visits.rows(list)?.findViewHolderForAdapterPosition(position) ?: return ""
        return texts(holder.itemView).joinToString(" | ")
    }

    /**
     * Collects a view tree's texts depth-first, in child order, skipping views that are neither
     * TextViews nor groups.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Like texts, but keeps the TextView objects themselves, so their tags and spans can be read
     * and the views clicked.
     */
    private fun cells(view: View): List<TextView> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { cells(view.getChildAt(it)) }
        is TextView -> listOf(view)
        else -> emptyList()
    }
}
