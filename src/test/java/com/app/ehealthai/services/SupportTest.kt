/*
 * Drives the customer-support screens through Robolectric against the store of StandInServer. Each
 * test starts the app and signs in, then launches a screen and clicks its views. Every screen a
 * click starts is followed by relaunching the intent captured with waitForStart. Results are
 * checked on screen (texts, field errors, colours, toasts) and in the store's ticket list, which
 * holds one ticket, number 1, when a test begins. The history and addOpenTicket helpers build the
 * two-ticket list that the history, search and delete tests read.
 */
package com.app.ehealthai.services

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.AppTestSupport.launch
import com.app.ehealthai.AppTestSupport.rowTexts
import com.app.ehealthai.AppTestSupport.waitForStart
import com.app.ehealthai.AppTestSupport.waitUntil
import com.app.ehealthai.R
import com.app.ehealthai.ui.activities.AppointmentCsQuery
import com.app.ehealthai.ui.activities.CsApptQueryThankYou
import com.app.ehealthai.ui.activities.CsQueryThankYou
import com.app.ehealthai.ui.activities.CsTicketsHistory
import com.app.ehealthai.ui.activities.CustomerSupport
import com.app.ehealthai.ui.activities.GeneralCsQuery
import com.app.ehealthai.ui.activities.MyAppointmentsActivityNew
import com.mancj.materialsearchbar.MaterialSearchBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer
import stubs.server.Ticket

/** The support hub, appointment and general queries, the ticket history. */
@RunWith(RobolectricTestRunner::class)
class SupportTest {

    /**
     * Runs before every test, so each test begins signed in. The tests that count tickets expect
     * the store to hold exactly one ticket at this point.
     */
    @Before
    fun setUp() {
        AppTestSupport.startApp()
        AppTestSupport.signIn()
    }

    /**
     * Opens the ticket history and waits until its adapter holds count rows. It returns the screen
     * and the list together because the search test needs both. A missing adapter counts as -1, so
     * the wait cannot pass before an adapter is attached, even when count is 0.
     */
    private fun history(count: Int): Pair<CsTicketsHistory, RecyclerView> {
        val screen = launch(CsTicketsHistory::class.java).get()
        val list = screen.findViewById<RecyclerView>(R.id.cshlistview)
        waitUntil { (list.adapter?.itemCount ?: -1) == count }
        return screen to list
    }

    /**
     * Adds an open ticket numbered 7 whose description contains "twice". With it the history holds
     * 2 rows, and a search has exactly one match by that word.
     */
    private fun addOpenTicket() =
        StandInServer.store.tickets.add(Ticket(7, 1, "", "", "Billing question", "Was I charged twice?", "open", "2024-12-02 10:00:00"))

    @Test
    fun theHubOpensEachSupportRoute() {
        val hub = launch(CustomerSupport::class.java).get()
        hub.findViewById<View>(R.id.apqContainer).performClick()
        // The appointment-query route opens the appointment list with the csquery extra set to
        // "y". The other two routes only need to start the right screen.
        assertEquals("y", waitForStart(hub, MyAppointmentsActivityNew::class.java).getStringExtra("csquery"))
        hub.findViewById<View>(R.id.gqContainer).performClick()
        waitForStart(hub, GeneralCsQuery::class.java)
        hub.findViewById<View>(R.id.viewticketbtn).performClick()
        waitForStart(hub, CsTicketsHistory::class.java)
    }

    @Test
    fun anAppointmentQueryRaisesATicketOnThePickedAppointment() {
        val hub = launch(CustomerSupport::class.java).get()
        hub.findViewById<View>(R.id.apqContainer).performClick()
        // The picker is relaunched from the intent the hub started, so it carries the csquery
        // extra and shows its picker title.
        val picker = launch(MyAppointmentsActivityNew::class.java, waitForStart(hub, MyAppointmentsActivityNew::class.java)).get()
        assertEquals("Select Appointment", picker.findViewById<TextView>(R.id.my_appointment_t_text).text.toString())
        waitUntil { picker.bookingList.size == 2 }
        // After both bookings have loaded, ra is clicked. The row is then found by its date text
        // rather than by a fixed position, so the row order does not matter.
        picker.findViewById<View>(R.id.ra).performClick()
        // Idling the main looper lets the list update caused by the click run before the rows are
        // read.
        ShadowLooper.idleMainLooper()
        val list = picker.findViewById<RecyclerView>(R.id.appointment_type_recycler_view)
        val row = rowTexts(list).indexOfFirst { it.contains("Date: 2024-11-05") }
        list.getChildAt(row).findViewById<View>(R.id.appointment_card).performClick()

        val form = launch(AppointmentCsQuery::class.java, waitForStart(picker, AppointmentCsQuery::class.java)).get()
        // The form's subject is filled in from the picked appointment, here appointment 1.
        assertEquals("Appointment # 1", form.findViewById<EditText>(R.id.subject).text.toString())
        form.findViewById<EditText>(R.id.description).setText("Please send the visit receipt.")
        form.findViewById<View>(R.id.submitquery).performClick()

        val thanks = launch(CsApptQueryThankYou::class.java, waitForStart(form, CsApptQueryThankYou::class.java)).get()
        // The newest ticket is the last one in the store. It must carry the picked appointment's
        // id, that visit's doctor id 101 and the typed description.
        val ticket = StandInServer.store.tickets.last()
        assertEquals(listOf("1", "101", "Please send the visit receipt."), listOf(ticket.appointment_id, ticket.doctor_id, ticket.description))
        // The thank-you screen shows the new ticket's number as plain digits and repeats the
        // subject after "Subject: ".
        assertEquals(ticket.ticket_id.toString(), thanks.findViewById<TextView>(R.id.tntxt).text.toString())
        assertEquals("Subject: Appointment # 1", thanks.findViewById<TextView>(R.id.subject).text.toString())
    }

    @Test
    fun aGeneralQueryRaisesATicketAndShowsItsNumber() {
        val form = launch(GeneralCsQuery::class.java).get()
        form.findViewById<EditText>(R.id.subject).setText("Login")
        form.findViewById<EditText>(R.id.description).setText("I can't change my e-mail.")
        form.findViewById<View>(R.id.submitquery).performClick()

        val thanks = launch(CsQueryThankYou::class.java, waitForStart(form, CsQueryThankYou::class.java)).get()
        val ticket = StandInServer.store.tickets.last()
        // A general ticket has an empty appointment id and starts with the status "open".
        assertEquals(listOf("", "Login", "open"), listOf(ticket.appointment_id, ticket.subject, ticket.status))
        assertEquals(ticket.ticket_id.toString(), thanks.findViewById<TextView>(R.id.tntxt).text.toString())
    }

    @Test
    fun aQueryWithoutADescriptionIsRefusedOnTheForm() {
        val form = launch(GeneralCsQuery::class.java).get()
        form.findViewById<EditText>(R.id.subject).setText("Login")
        // Only the subject is filled in, so submitting must stop at the form. The description
        // field shows its error, the store still holds just its one ticket, and no screen is
        // started.
        form.findViewById<View>(R.id.submitquery).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("Description is required", form.findViewById<EditText>(R.id.description).error.toString())
        assertEquals(1, StandInServer.store.tickets.size)
        assertEquals(null, shadowOf(form).nextStartedActivity)
    }

    @Test
    fun historyListsTicketsNewestFirstWithColouredStatusOrTheEmptyImage() {
        addOpenTicket()
        val list = history(2).second
        val rows = rowTexts(list)
        // Ticket 7 was added after ticket 1 and is listed first, so the order is newest first. The
        // first row's text serves as the failure message.
        assertTrue(rows[0], rows[0].startsWith("Ticket # 7") && rows[1].startsWith("Ticket # 1"))
        // Reads the status text colour of a laid-out row. Row 0 is the open ticket 7 and row 1 is
        // ticket 1, and each status has its own fixed colour.
        fun colour(row: Int) = list.getChildAt(row).findViewById<TextView>(R.id.statustxt).currentTextColor
        assertEquals(Color.parseColor("#0BA34E"), colour(0))
        assertEquals(Color.parseColor("#3374FF"), colour(1))

        // With the store emptied, a freshly launched history shows the ticketimg view in place of
        // rows.
        StandInServer.store.tickets.clear()
        val empty = launch(CsTicketsHistory::class.java).get()
        waitUntil { empty.findViewById<View>(R.id.ticketimg).visibility == View.VISIBLE }
    }

    @Test
    fun searchNarrowsTheTicketsByDescriptionOrStatus() {
        addOpenTicket()
        val (screen, list) = history(2)
        val bar = screen.findViewById<MaterialSearchBar>(R.id.searchBar)
        bar.performClick()
        // The search bar builds its own text field, which is found as the bar's only EditText
        // child. single() fails if the bar holds none or more than one.
        val search = (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<EditText>().single()
        // Types the query, waits until the filtered adapter holds count rows, then returns the row
        // texts.
        fun find(text: String, count: Int): List<String> {
            search.setText(text)
            waitUntil { list.adapter!!.itemCount == count }
            return rowTexts(list)
        }
        // "twice" finds only ticket 7. "CLOSED", typed in capitals, still finds ticket 1, so
        // matching ignores case. An empty query brings both tickets back.
        assertTrue(find("twice", 1)[0].startsWith("Ticket # 7"))
        assertTrue(find("CLOSED", 1)[0].startsWith("Ticket # 1"))
        find("", 2)
    }

    @Test
    fun aConfirmedDeleteRemovesTheTicketAndReloadsTheHistory() {
        val (screen, list) = history(1)
        rowTexts(list)
        // delth asks for confirmation in an AlertDialog, and its positive button confirms the
        // delete.
        list.getChildAt(0).findViewById<View>(R.id.delth).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After a confirmed delete, the screen starts a fresh history and finishes itself, which
        // reloads the list from the store.
        waitForStart(screen, CsTicketsHistory::class.java)
        assertEquals("Ticket Deleted Successfully !", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
        assertTrue(StandInServer.store.tickets.isEmpty())
    }

    @Test
    fun aDeleteTheServerRefusesKeepsTheTicketAndSaysSo() {
        val (screen, list) = history(1)
        rowTexts(list)
        // The refused delete must leave the screen open and the ticket in the store.
        AppTestSupport.refusedDelete(list.getChildAt(0).findViewById(R.id.delth))
        assertTrue(!screen.isFinishing)
        assertEquals(1, StandInServer.store.tickets.size)
    }
}
