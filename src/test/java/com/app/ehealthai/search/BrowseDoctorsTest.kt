/*
 * Follows the two routes to a doctor list: the find-a-doctor form reached from the map screen, and
 * the specialities list followed by the country and city list. Both routes end in the doctor-cards
 * screen, launched with speciality, country and city extras. Each route's test replays the intent
 * the previous screen started, checks its extras, then reads the cards once the server has
 * answered. Other tests launch the cards screen directly with hand-made extras, rebind a card to
 * check that its photo is reset, draw the speciality drop-down's rows, and empty the specialities
 * to see the form refuse to search.
 */
package com.app.ehealthai.search

import android.content.Intent
import android.view.View
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.AppTestSupport.launch
import com.app.ehealthai.AppTestSupport.waitForStart
import com.app.ehealthai.AppTestSupport.waitUntil
import com.app.ehealthai.R
import com.app.ehealthai.adapters.recyclerViewAdapters.ChooseDoctorRecyclerViewAdapter
import com.app.ehealthai.models.SpecialitiesElement
import com.app.ehealthai.search.SearchScreens.select
import com.app.ehealthai.ui.activities.ChooseCountryActivity
import com.app.ehealthai.ui.activities.ChooseDoctorActivity
import com.app.ehealthai.ui.activities.DoctorProfileActivity
import com.app.ehealthai.ui.activities.DropDownSpecialityAdapter
import com.app.ehealthai.ui.activities.FindDoctorActivity
import com.app.ehealthai.ui.activities.FindDoctorMapActivity
import com.app.ehealthai.ui.activities.SpecialityActivity
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.Doctor
import stubs.server.StandInServer

/** Browsing to a doctor: the find-a-doctor form, or speciality then country and city, then the doctor cards. */
@RunWith(RobolectricTestRunner::class)
class BrowseDoctorsTest {

    @Before
    fun setUp() {
        // Reset both before and after each test, so that state one test leaves in shared fields
        // does not reach the next.
        SearchScreens.resetShared()
        AppTestSupport.startApp()
        AppTestSupport.signIn()
    }

    @After
    fun tearDown() = SearchScreens.resetShared()

    /** The rows of a recycler list once the server has answered. */
    private fun rows(list: RecyclerView): List<View> {
        // Waits for an adapter, a finished layout and at least one laid-out row; only rows
        // attached to the list are returned, not every item of the adapter.
        waitUntil { list.adapter != null && !list.isLayoutRequested && list.childCount > 0 }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Opens the doctor cards for the intent and returns the names shown. */
    private fun doctorCards(intent: Intent): Pair<ChooseDoctorActivity, List<View>> {
        val doctors = launch(ChooseDoctorActivity::class.java, intent).get()
        // Returns the screen as well as the card views, so a test can tap a card and then wait for
        // what that screen starts.
        return doctors to rows(doctors.findViewById(R.id.choose_doctor_recycler_view))
    }

    private fun name(card: View) = card.findViewById<TextView>(R.id.doctor_name).text.toString()

    @Test
    fun theFormFindsTheDoctorsOfTheCityAndSpeciality() {
        val map = launch(FindDoctorMapActivity::class.java).get()
        map.findViewById<View>(R.id.change_loc).performClick()
        val form = launch(FindDoctorActivity::class.java, waitForStart(map, FindDoctorActivity::class.java)).get()
        val city = form.findViewById<Spinner>(R.id.city_spinner)
        val speciality = form.findViewById<Spinner>(R.id.speciality_spinner)
        // Both spinners get adapters only after their lists arrive from the server.
        waitUntil { city.adapter != null && speciality.adapter != null }
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.find_doctor_layout).visibility)
        // The country spinner already shows Pakistan before any choice is made.
        assertEquals("Pakistan", form.findViewById<Spinner>(R.id.find_doctor_country_spinner).selectedItem)
        select(city, "Rawalpindi")
        select(speciality, "Dermatologist")
        form.findViewById<View>(R.id.find_now_btn).performClick()
        val intent = waitForStart(form, ChooseDoctorActivity::class.java)
        // Speciality and city travel as the values the form sends for Dermatologist and
        // Rawalpindi, while the country travels by its name.
        assertEquals(listOf("3", "Pakistan", "2"), listOf("speciality", "country", "city").map { intent.getStringExtra(it) })
        val (doctors, cards) = doctorCards(intent)
        assertEquals(listOf("Hina Qureshi"), cards.map(::name))
        cards.single().findViewById<View>(R.id.doctor_layout).performClick()
        waitForStart(doctors, DoctorProfileActivity::class.java)
        // Tapping the card puts the tapped doctor into DoctorProfileActivity's static doctorData,
        // which is read here.
        assertEquals(103, DoctorProfileActivity.doctorData!!.id)
    }

    @Test
    fun withoutTheSpecialitiesTheFormStartsNoSearch() {
        (StandInServer.store.specialities as MutableList).clear()
        val form = launch(FindDoctorActivity::class.java).get()
        val city = form.findViewById<Spinner>(R.id.city_spinner)
        // The city list still loads, so a city can be chosen; the wait also covers the failure
        // toast the form shows.
        waitUntil { city.adapter != null && ShadowToast.getTextOfLatestToast() == "Something went wrong. Couldn't get countries list." }
        select(city, "Rawalpindi")
        form.findViewById<View>(R.id.find_now_btn).performClick()
        // With no speciality available the tap must start nothing.
        assertNull(shadowOf(form).nextStartedActivity)
    }

    @Test
    fun aSpecialityDropDownDrawsItsRowsWithoutAViewToReuse() {
        val context = RuntimeEnvironment.getApplication()
        val spinner = Spinner(context)
        spinner.adapter = DropDownSpecialityAdapter(context, arrayListOf(SpecialitiesElement().apply { title = "Cardiologist" }))
        // Passing null as the view to reuse makes the adapter build a fresh row, both for the
        // closed spinner and for its drop-down.
        for (row in listOf(spinner.adapter.getView(0, null, spinner), spinner.adapter.getDropDownView(0, null, spinner))) {
            assertEquals("Cardiologist", row.findViewById<TextView>(R.id.first_text_view_sp).text.toString())
        }
    }

    @Test
    fun aCardRedrawnForADoctorWithoutAPhotoShowsNoOtherPhoto() {
        // Round-tripping through a JSON tree gives an independent copy, so changing id and
        // image_name leaves doctor 101 as it was.
        val ayesha = Gson().toJsonTree(StandInServer.store.doctors.getValue(101)).asJsonObject
        (StandInServer.store.doctors as MutableMap)[201] =
            Gson().fromJson(ayesha.apply { addProperty("id", 201); addProperty("image_name", "") }, Doctor::class.java)
        // With these extras the card at position 1 is the copy without a photo, which the rebind
        // below relies on.
        val intent = Intent().putExtra("speciality", "1").putExtra("country", "Pakistan").putExtra("city", "1")
        val (doctors, cards) = doctorCards(intent)
        val icon = cards[0].findViewById<ImageView>(R.id.doctor_icon)
        // Her photo has replaced the placeholder.
        waitUntil { shadowOf(icon.drawable).createdFromResId != R.drawable.doctor_icon }
        val list = doctors.findViewById<RecyclerView>(R.id.choose_doctor_recycler_view)
        // The first card is bound again to the second doctor, as when it is recycled.
        (list.adapter as ChooseDoctorRecyclerViewAdapter)
            .onBindViewHolder(list.getChildViewHolder(cards[0]) as ChooseDoctorRecyclerViewAdapter.ViewHolder, 1)
        // The rebind must put the placeholder back instead of leaving the first doctor's photo in
        // the reused view.
        assertEquals(R.drawable.doctor_icon, shadowOf(icon.drawable).createdFromResId)
    }

    @Test
    fun aSpecialityThenACityListsItsDoctors() {
        val specialities = AppTestSupport.openFromDrawer("Specialities", SpecialityActivity::class.java)
        val cardiology = rows(specialities.findViewById(R.id.speciality_recycler_view))
            .single { it.findViewById<TextView>(R.id.speciality_name).text.toString() == "Cardiologist" }
        cardiology.findViewById<View>(R.id.speciality_layout).performClick()
        val countries = launch(ChooseCountryActivity::class.java, waitForStart(specialities, ChooseCountryActivity::class.java)).get()
        val list = countries.findViewById<ExpandableListView>(R.id.choose_country_expandable_list_view)
        // The expandable list gets its adapter only once the countries have loaded.
        waitUntil { list.expandableListAdapter != null }
        assertEquals("Pakistan", list.expandableListAdapter.getGroup(0))
        list.expandGroup(0)
        var islamabad: TextView? = null
        // City rows exist only after the group is expanded and laid out, so the search repeats
        // inside the wait and stops only when Islamabad is found with no layout pending.
        waitUntil {
            islamabad = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title) }
                .firstOrNull { it.text.toString() == "Islamabad" && !list.isLayoutRequested }
            islamabad != null
        }
        islamabad!!.performClick()
        val intent = waitForStart(countries, ChooseDoctorActivity::class.java)
        // Speciality and city again travel as values, here the ones for Cardiologist and
        // Islamabad.
        assertEquals(listOf("2", "Pakistan", "1"), listOf("speciality", "country", "city").map { intent.getStringExtra(it) })
        assertEquals(listOf("Usman Tariq"), doctorCards(intent).second.map(::name))
    }

    @Test
    fun aCityWithoutSuchDoctorsSaysSo() {
        val intent = Intent().putExtra("speciality", "2").putExtra("country", "Pakistan").putExtra("city", "3")
        val doctors = launch(ChooseDoctorActivity::class.java, intent).get()
        val none = doctors.findViewById<View>(R.id.no_doctors_text)
        // Also waiting for the progress bar to go means the request has finished, not just
        // started.
        waitUntil { none.visibility == View.VISIBLE && doctors.findViewById<View>(R.id.country_progress_bar).visibility == View.GONE }
        // With no doctors the list is never given an adapter.
        assertEquals(null, doctors.findViewById<RecyclerView>(R.id.choose_doctor_recycler_view).adapter)
    }
}
