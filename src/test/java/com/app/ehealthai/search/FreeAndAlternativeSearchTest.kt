/*
 * Opens the doctor search from the AppsUK page, from the alternative-medicine categories and from
 * the COVID-19 screen, and checks that each entry point sets the search's title and which doctors
 * it finds. A category click leaves state in static fields such as HomeActivity.allMap, so two
 * tests open a category first and then check that a later search from another entry point is not
 * narrowed by it. Shared state is reset before and after each test.
 */
package com.app.ehealthai.search

import android.view.View
import android.widget.TextView
import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.AppTestSupport.launch
import com.app.ehealthai.AppTestSupport.waitForStart
import com.app.ehealthai.R
import com.app.ehealthai.search.SearchScreens.results
import com.app.ehealthai.search.SearchScreens.row
import com.app.ehealthai.search.SearchScreens.search
import com.app.ehealthai.ui.activities.AlternateMedicine
import com.app.ehealthai.ui.activities.AppsUKActivity
import com.app.ehealthai.ui.activities.AppsUKWebViewActivity
import com.app.ehealthai.ui.activities.CoronaVirus
import com.app.ehealthai.ui.activities.FindDoctorNewSearchActivity
import com.app.ehealthai.ui.activities.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** From the drawer: the free video visit search of the AppsUK page and the alternative-medicine categories. */
@RunWith(RobolectricTestRunner::class)
class FreeAndAlternativeSearchTest {

    @Before
    fun setUp() {
        SearchScreens.resetShared()
        AppTestSupport.startApp()
    }

    @After
    fun tearDown() = SearchScreens.resetShared()

    @Test
    fun theAppsUkPageOpensTheFreeVideoVisitsOfToday() {
        AppTestSupport.signIn()
        val appsUk = AppTestSupport.openFromDrawer("AppsUK Free Consultation", AppsUKActivity::class.java)
        appsUk.findViewById<View>(R.id.finddoc).performClick()
        val search = launch(FindDoctorNewSearchActivity::class.java, waitForStart(appsUk, FindDoctorNewSearchActivity::class.java)).get()
        // The title names the free visit search rather than a category.
        assertEquals("Free Video Visit", search.findViewById<TextView>(R.id.toolbartitle).text.toString())
        assertEquals(View.GONE, search.findViewById<View>(R.id.c2).visibility)
        // Every doctor who gives free video visits, whatever the kind of medicine.
        assertEquals(listOf("Dr. Abdul Waheed", "Dr. Ayesha Malik", "Dr. Hina Qureshi"), results(search).sorted())
        // Free visits show "Free" in place of a fee.
        assertEquals("Free", row(search, "Dr. Ayesha Malik").findViewById<TextView>(R.id.fee_displayTextView).text.toString())
        search.findViewById<View>(R.id.groupfreeappsuk).performClick()
        // The group button opens the web page with free set to "yes"; the donate button below
        // opens the same screen, with no extra checked.
        assertEquals("yes", waitForStart(search, AppsUKWebViewActivity::class.java).getStringExtra("free"))
        appsUk.findViewById<View>(R.id.donateappsuk).performClick()
        waitForStart(appsUk, AppsUKWebViewActivity::class.java)
    }

    @Test
    fun theAppsUkSearchAfterACategoryLooksForFreeVisitsAgain() {
        AppTestSupport.signIn()
        val categories = launch(AlternateMedicine::class.java).get()
        categories.findViewById<View>(R.id.hijamaContainer).performClick()
        // Only the started intent is awaited and the category search is never launched, leaving
        // whatever the category click stored.
        waitForStart(categories, FindDoctorNewSearchActivity::class.java)
        val appsUk = launch(AppsUKActivity::class.java).get()
        appsUk.findViewById<View>(R.id.finddoc).performClick()
        val search = launch(FindDoctorNewSearchActivity::class.java, waitForStart(appsUk, FindDoctorNewSearchActivity::class.java)).get()
        assertEquals("Free Video Visit", search.findViewById<TextView>(R.id.toolbartitle).text.toString())
        // The same three doctors as when no category was opened first.
        assertEquals(listOf("Dr. Abdul Waheed", "Dr. Ayesha Malik", "Dr. Hina Qureshi"), results(search).sorted())
    }

    @Test
    fun aCategoryLoadsItsSuggestionsAndListsItsDoctors() {
        AppTestSupport.signIn()
        val categories = AppTestSupport.openFromDrawer("Alternative Medicine", AlternateMedicine::class.java)
        categories.findViewById<View>(R.id.hikmatContainer).performClick()
        val intent = waitForStart(categories, FindDoctorNewSearchActivity::class.java)
        // The click fills allMap before the search opens: the Hikmat doctor is a doctor
        // suggestion, and a doctor outside the category is absent.
        assertEquals("doctor", HomeActivity.allMap["Abdul Waheed"])
        assertEquals(null, HomeActivity.allMap["Ayesha Malik"])
        val search = launch(FindDoctorNewSearchActivity::class.java, intent).get()
        assertEquals("Hikmat", search.findViewById<TextView>(R.id.toolbartitle).text.toString())
        assertEquals(listOf("Dr. Abdul Waheed"), results(search))
        // A search opened afterwards from the COVID-19 screen looks for every kind of doctor again.
        val corona = launch(CoronaVirus::class.java).get()
        corona.findViewById<View>(R.id.cwd_btn).performClick()
        val consult = launch(FindDoctorNewSearchActivity::class.java, waitForStart(corona, FindDoctorNewSearchActivity::class.java)).get()
        // Dermatologist finds a doctor outside Hikmat, so the earlier category no longer restricts
        // the search.
        assertEquals(listOf("Dr. Hina Qureshi"), search(consult, "Dermatologist"))
    }
}
