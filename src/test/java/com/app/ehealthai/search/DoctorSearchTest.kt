/*
 * Covers the doctor search screen through SearchScreens helpers: openSearch opens it, search types
 * the text and taps search, results waits for the list and returns the names, and row finds one
 * doctor's row. Results depend on three inputs that the tests change one at a time: the text with
 * its suggestion kind, the day on the date strip, and the visit type, which also decides what a
 * row shows. Copies of a server doctor make a larger result set, and shared state is reset before
 * and after each test.
 */
package com.app.ehealthai.search

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.AppTestSupport.waitUntil
import com.app.ehealthai.R
import com.app.ehealthai.search.SearchScreens.daysToNext
import com.app.ehealthai.search.SearchScreens.openSearch
import com.app.ehealthai.search.SearchScreens.pickDay
import com.app.ehealthai.search.SearchScreens.results
import com.app.ehealthai.search.SearchScreens.row
import com.app.ehealthai.search.SearchScreens.search
import com.app.ehealthai.search.SearchScreens.select
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.Doctor
import stubs.server.StandInServer
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.util.Calendar
import java.util.Locale

/** The doctor search: text with suggestions, the date strip and the visit type. */
@RunWith(RobolectricTestRunner::class)
class DoctorSearchTest {

    @Before
    fun setUp() {
        // Cleared before and after each test, so static state held by the search screens does not
        // carry over between tests.
        SearchScreens.resetShared()
        AppTestSupport.startApp()
    }

    @After
    fun tearDown() = SearchScreens.resetShared()

    @Test
    fun searchingASpecialityListsItsDoctorsWithOpenSlots() {
        val search = openSearch()
        assertEquals(listOf("Dr. Ayesha Malik"), search(search, "General Physician"))
        val row = row(search, "Dr. Ayesha Malik")
        // The row shows the fee of the current visit type, which is video until another type is
        // chosen.
        assertEquals("Rs 1000", row.findViewById<TextView>(R.id.fee_displayTextView).text.toString())
        // Her video visits run 14:00 to 17:00 in 30-minute slots.
        assertEquals(6, row.findViewById<LinearLayout>(R.id.ll_slots).childCount)
    }

    @Test
    fun aSecondTapBeforeTheAnswerListsEachDoctorOnce() {
        val search = openSearch()
        search.findViewById<AutoCompleteTextView>(R.id.searchspec).setText("General Physician")
        // Both taps happen before any answer is processed, so two requests for the same text are
        // in flight.
        repeat(2) { search.findViewById<View>(R.id.searchdoc).performClick() }
        // Returns once the first answer is shown.
        results(search)
        // Time for the second answer to arrive too.
        val end = System.currentTimeMillis() + 2000
        waitUntil { System.currentTimeMillis() > end }
        // The second answer must replace the list, not append to it, so the doctor appears only
        // once.
        assertEquals(listOf("Dr. Ayesha Malik"), results(search))
    }

    @Test
    fun loadMoreAppendsTheNextTenResults() {
        // Each copy is decoded from the same JSON tree with only the id changed, so ids 201 to 211
        // add eleven general physicians, twelve with the original.
        val ayesha = Gson().toJsonTree(StandInServer.store.doctors.getValue(101)).asJsonObject
        (StandInServer.store.doctors as MutableMap)
            .putAll((201..211).associateWith { Gson().fromJson(ayesha.apply { addProperty("id", it) }, Doctor::class.java) })
        val search = openSearch()
        // The first page holds ten of the twelve.
        assertEquals(10, search(search, "General Physician").size)
        val list = search.findViewById<ListView>(R.id.list)
        // Position 10, right after the ten results, is the Load More button rather than a doctor
        // row.
        val more = list.adapter.getView(10, null, list) as Button
        assertEquals("Load More", more.text.toString())
        more.performClick()
        // The click fetches the next page and appends its two results to the ten already shown.
        assertEquals(12, results(search).size)
    }

    @Test
    fun theSuggestionsKindDecidesWhatTheTextIsSearchedAs() {
        val search = openSearch()
        // A doctor's name from the suggestions is searched as a name, though the mode is "Speciality".
        assertEquals(listOf("Dr. Ayesha Malik"), search(search, "Ayesha Malik"))
        // Text that is no suggestion is searched as free text (here: part of a facility's name).
        assertTrue("Dr. Ayesha Malik" in search(search, "Capital Care"))
        // Nothing found shows the not-found background instead of the list.
        assertEquals(emptyList<String>(), search(search, "Nobody Known"))
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.emView).visibility)
        // Besides emView showing, the list layout's background switches to the not-found image.
        assertEquals(R.drawable.nodocfound, shadowOf(search.findViewById<View>(R.id.listlayout).background).createdFromResId)
    }

    @Test
    fun anEmptySearchIsRefusedWithTheModesMessage() {
        val search = openSearch()
        val text = search.findViewById<AutoCompleteTextView>(R.id.searchspec)
        search.findViewById<View>(R.id.searchdoc).performClick()
        // In the default mode the message is the generic one; switching the mode to Doctor changes
        // it.
        assertEquals("This field is required", text.error.toString())
        select(search.findViewById(R.id.sfspinner), "Doctor")
        search.findViewById<View>(R.id.searchdoc).performClick()
        assertEquals("Doctor Name must be entered", text.error.toString())
        // Neither refused tap shows a progress bar or sets a list adapter, so no search ran.
        assertEquals(View.GONE, search.findViewById<ProgressBar>(R.id.find_progress_fd).visibility)
        assertNull(search.findViewById<ListView>(R.id.list).adapter)
    }

    @Test
    fun typingFiltersTheSuggestions() {
        val search = openSearch()
        val text = search.findViewById<AutoCompleteTextView>(R.id.searchspec)
        text.setText("Cardio")
        // The suggestion filter runs asynchronously, so the test waits until only one entry
        // matches.
        waitUntil { text.adapter.count == 1 }
        assertEquals("Cardiologist", text.adapter.getItem(0))
    }

    @Test
    fun pickingAnotherDaySearchesThatDay() {
        val search = openSearch()
        search(search, "Cardiologist")
        // The cardiologist gives video visits on Tuesdays, Thursdays, Saturdays and Sundays.
        val monday = daysToNext(DayOfWeek.MONDAY)
        pickDay(search, monday)
        assertEquals(emptyList<String>(), results(search))
        // One day later is a Tuesday, one of the days listed above.
        pickDay(search, monday + 1)
        assertEquals(listOf("Dr. Usman Tariq"), results(search))
        // Built by adding the same offset to today's date, so the shown date can be compared on
        // whatever day the test runs.
        val tuesday = Calendar.getInstance().apply { add(Calendar.DATE, monday + 1) }.time
        assertEquals(
            SimpleDateFormat("dd,MMM,yyyy", Locale.US).format(tuesday),
            search.findViewById<TextView>(R.id.selecteddate).text.toString()
        )
    }

    @Test
    fun walkInResultsShowTheFacilityAndItsFee() {
        val search = openSearch()
        search(search, "General Physician")
        var row = row(search, "Dr. Ayesha Malik")
        // In video mode the facility is hidden and the distance stays invisible while keeping its
        // space in the layout.
        assertEquals(View.GONE, row.findViewById<View>(R.id.facility).visibility)
        assertEquals(View.INVISIBLE, row.findViewById<View>(R.id.distanceTextView).visibility)
        select(search.findViewById(R.id.aptypespinner), "Walk-In Visit")
        // Her walk-in visits are Monday to Saturday.
        pickDay(search, daysToNext(DayOfWeek.MONDAY))
        assertEquals(listOf("Dr. Ayesha Malik"), results(search))
        row = row(search, "Dr. Ayesha Malik")
        assertEquals("Capital Care Clinic", row.findViewById<TextView>(R.id.facility).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.distanceTextView).visibility)
        // The walk-in fee differs from her video fee of Rs 1000.
        assertEquals("Rs 1500", row.findViewById<TextView>(R.id.fee_displayTextView).text.toString())
    }
}
