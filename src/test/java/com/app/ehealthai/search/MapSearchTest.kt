/*
 * Exercises the map screen, which lists and marks doctors around a point: the device's last fix, a
 * fallback when location is off, a place picked from suggestions, or the place set in the
 * advanced-search popup. openMap sets the location providers and the fix before the screen opens,
 * then answers the screen's permission prompt. Each later search is detected by the list getting a
 * new adapter, so tests capture the shown adapter before acting and pass it to results. A
 * speciality is chosen only after the speciality spinner has loaded.
 */
package com.app.ehealthai.search

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView
import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.AppTestSupport.launch
import com.app.ehealthai.AppTestSupport.waitUntil
import com.app.ehealthai.R
import com.app.ehealthai.search.SearchScreens.pickSuggestion
import com.app.ehealthai.search.SearchScreens.select
import com.app.ehealthai.ui.activities.FindDoctorMapActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.toptoche.searchablespinnerlibrary.SearchableSpinner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast

/** The map screen: doctors near the device, by speciality, around a place, and the advanced search. */
@RunWith(RobolectricTestRunner::class)
class MapSearchTest {

    /** Nearest first from F-6 Markaz, Islamabad: all within 100 miles (Peshawar is 93). */
    private val nearIslamabad = listOf(
        "Dr. Nadia Rehman", "Dr. Abdul Waheed", "Dr. Ayesha Malik", "Dr. Usman Tariq",
        "Dr. Hina Qureshi", "Dr. Zainab Hussain", "Dr. Sameer Aziz"
    )

    @Before
    fun setUp() {
        SearchScreens.resetShared()
        AppTestSupport.startApp()
    }

    @After
    fun tearDown() = SearchScreens.resetShared()

    /**
     * Opens the map from the drawer; the device, unless told otherwise, stands at F-6 Markaz,
     * Islamabad, and the patient allows location at the map's prompt.
     */
    private fun openMap(located: Boolean = true): FindDoctorMapActivity {
        val app = RuntimeEnvironment.getApplication()
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        // Both providers follow the flag, so a device without a fix also reports location services
        // as off.
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) locations.setProviderEnabled(provider, located)
        if (located) locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 33.7294
            longitude = 73.0758
            time = System.currentTimeMillis()
        })
        AppTestSupport.signIn()
        val map = AppTestSupport.openFromDrawer("Doctors Near Me", FindDoctorMapActivity::class.java)
        var prompt: ShadowActivity.PermissionsRequest? = null
        // The screen asks for permission by itself after opening; the wait ends once the request
        // is seen.
        waitUntil { prompt = shadowOf(map).lastRequestedPermission; prompt != null }
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), prompt!!.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Granting in the shadow application makes later permission checks pass, and delivering
        // the result lets the screen go on from its callback; both are done.
        map.onRequestPermissionsResult(prompt!!.requestCode, prompt!!.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        return map
    }

    /** Waits for a new result list (another adapter than [before]) and returns the doctors' names on it. */
    private fun results(map: Activity, before: ListAdapter?): List<String> {
        val list = map.findViewById<ListView>(R.id.list)
        // Compared by identity: a refreshed list comes as a new adapter, and the one captured
        // before the action must not count as the answer.
        waitUntil { list.adapter != null && list.adapter !== before }
        return (0 until list.adapter.count).map {
            // Each row is built through getView with no view to reuse, so rows off screen are read
            // as well.
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.tvDocName).text.toString()
        }
    }

    private fun shown(map: Activity) = map.findViewById<ListView>(R.id.list).adapter

    /** Waits until the speciality list has loaded and the spinner has reported its first entry. */
    private fun specialitiesLoaded(map: FindDoctorMapActivity) = waitUntil { map.findViewById<SearchableSpinner>(R.id.sptext).adapter != null && !map.firsttime }

    @Test
    fun theMapListsAndMarksTheDoctorsNearTheDeviceThenBySpeciality() {
        val map = openMap()
        // Passing null accepts any first adapter, since nothing was shown before.
        assertEquals(nearIslamabad, results(map, null))
        var googleMap: GoogleMap? = null
        (map.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(googleMap2: GoogleMap) {
                googleMap = googleMap2
            }
        })
        waitUntil { googleMap != null }
        // One marker per listed doctor, in the same order, titled with the name minus its "Dr."
        // prefix.
        assertEquals(nearIslamabad.map { "Name : " + it.removePrefix("Dr. ") }, googleMap!!.markers.map { it.title })
        specialitiesLoaded(map)
        // Captured so the wait below ignores the list already showing.
        val before = shown(map)
        select(map.findViewById(R.id.sptext), "Cardiologist")
        assertEquals(listOf("Dr. Usman Tariq"), results(map, before))
    }

    @Test
    fun withoutAFixAndLocationLeftOffTheMapSearchesIslamabad() {
        // Providers disabled and no fix set, so the screen shows its location message instead of
        // results.
        val map = openMap(located = false)
        val message = map.findViewById<TextView>(R.id.emtv)
        waitUntil { message.text.toString() == "Please turn on location services in order to use this module" }
        assertEquals(View.VISIBLE, map.findViewById<View>(R.id.emView).visibility)
        // The person turns the location settings prompt down.
        shadowOf(map).callOnActivityResult(1000, Activity.RESULT_CANCELED, null)
        // After the cancelled result the list fills with four doctors, a different set and order
        // from the device-based search.
        assertEquals(
            listOf("Dr. Ayesha Malik", "Dr. Usman Tariq", "Dr. Nadia Rehman", "Dr. Abdul Waheed"),
            results(map, null)
        )
    }

    @Test
    fun aPickedPlaceSearchesAroundItForTheChosenSpeciality() {
        val map = openMap()
        results(map, null)
        specialitiesLoaded(map)
        var before = shown(map)
        select(map.findViewById(R.id.sptext), "Paediatrician")
        // There is no paediatrician near the device, so the new list is empty and a toast asks for
        // another place.
        assertEquals(emptyList<String>(), results(map, before))
        assertEquals("No Doctor found in this speciality and location. Please select another location.", ShadowToast.getTextOfLatestToast())
        before = shown(map)
        // The speciality stays selected, so picking Lahore searches that place for paediatricians.
        pickSuggestion(map.findViewById(R.id.searchloctext), "Lahore")
        assertEquals(listOf("Dr. Imran Siddiqui"), results(map, before))
        // The toast gives the picked place's full name.
        assertEquals("Lahore, Punjab, Pakistan", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theAdvancedSearchFindsTheSpecialityAroundThePickedPlace() {
        val map = openMap()
        results(map, null)
        map.findViewById<View>(R.id.advsearch).performClick()
        // The popup is not an activity, so its form is reached through the application's latest
        // popup window.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val form = popup.contentView
        val speciality = form.findViewById<SearchableSpinner>(R.id.adv_speciality_spinner)
        // The popup's speciality list loads from the server after it opens.
        waitUntil { speciality.adapter != null }
        select(speciality, "Gynaecologist")
        form.findViewById<EditText>(R.id.doctor_name).setText("Farah")
        pickSuggestion(form.findViewById<AutoCompleteTextView>(R.id.location_ed), "Karachi")
        val before = shown(map)
        // Done closes the popup and searches with speciality, name and place together.
        form.findViewById<View>(R.id.done_btn).performClick()
        assertEquals(listOf("Dr. Farah Naz"), results(map, before))
        assertFalse(popup.isShowing)
        // Measured from Karachi, not from the device in Islamabad.
        val list = map.findViewById<ListView>(R.id.list)
        assertEquals("3.7 mi", list.adapter.getView(0, null, list).findViewById<TextView>(R.id.distanceTextView).text.toString())
    }
}
