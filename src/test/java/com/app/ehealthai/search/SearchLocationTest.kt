/*
 * Checks where the doctor search measures walk-in distances from: a place chosen from the location
 * box's suggestions, or the device's own position once the location permission is granted. Before
 * and after every test the app's shared static state is reset, and before each test the app is
 * started and every Geocoder is made to answer with one fixed address line through FixedGeocoder's
 * companion field. Each test then runs the same Monday walk-in search through walkInDistance and
 * reads the distance on the single matching row, so only the way the starting point was set
 * differs between tests.
 */
package com.app.ehealthai.search

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.AppTestSupport.waitUntil
import com.app.ehealthai.R
import com.app.ehealthai.search.SearchScreens.daysToNext
import com.app.ehealthai.search.SearchScreens.openSearch
import com.app.ehealthai.search.SearchScreens.pickDay
import com.app.ehealthai.search.SearchScreens.pickSuggestion
import com.app.ehealthai.search.SearchScreens.results
import com.app.ehealthai.search.SearchScreens.row
import com.app.ehealthai.search.SearchScreens.select
import com.app.ehealthai.ui.activities.FindDoctorNewSearchActivity
import com.app.ehealthai.utils.SharedPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.DayOfWeek

/** Where the walk-in search looks: a place picked from the suggestions, or the device's position. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FixedGeocoder::class])
class SearchLocationTest {

    /**
     * The one address line every geocoder look-up returns; the location box and the saved
     * preference are compared against it.
     */
    private val address = "F-6 Markaz, Islamabad, Pakistan"

    @Before
    fun setUp() {
        SearchScreens.resetShared()
        AppTestSupport.startApp()
        // Set after resetShared, which clears it to null; a test wanting no address sets it back
        // to null before opening the search.
        FixedGeocoder.addressLine = address
    }

    @After
    fun tearDown() = SearchScreens.resetShared()

    /** A walk-in search for the general physician (open Monday mornings) and the distance shown on her row. */
    private fun walkInDistance(search: FindDoctorNewSearchActivity): String {
        // No search button is tapped here; results below waits for the progress bar to be gone
        // before reading the rows.
        search.findViewById<AutoCompleteTextView>(R.id.searchspec).setText("General Physician")
        select(search.findViewById(R.id.aptypespinner), "Walk-In Visit")
        // daysToNext never gives 0: if today is Wednesday (3), (1 - 3 + 6) % 7 + 1 = 5 days ahead;
        // if today is Monday, (1 - 1 + 6) % 7 + 1 = 7, the Monday a week on.
        pickDay(search, daysToNext(DayOfWeek.MONDAY))
        // Exactly one doctor is expected for a Monday walk-in, so the row lookup by name below
        // cannot pick the wrong row.
        assertEquals(listOf("Dr. Ayesha Malik"), results(search))
        // row waits until the list is laid out and a child with this name exists, then the
        // distance is read from that child.
        return row(search, "Dr. Ayesha Malik").findViewById<TextView>(R.id.distanceTextView).text.toString()
    }

    @Test
    fun aPickedPlaceIsWhereTheWalkInSearchMeasuresFrom() {
        val search = openSearch()
        // Tapping the location label shows the place box, as the visibility check asserts.
        search.findViewById<View>(R.id.tvloc).performClick()
        val box = search.findViewById<AutoCompleteTextView>(R.id.searchloctext)
        assertEquals(View.VISIBLE, box.visibility)
        // pickSuggestion fills the box with the first suggestion and calls its item listener;
        // afterwards the box holds the geocoder's address line rather than the typed text.
        pickSuggestion(box, "F-6")
        assertEquals(address, box.text.toString())
        // The chosen address is also written to shared preferences under this key.
        assertEquals(address, SharedPrefs.getString(search, "lastsavedaddress"))
        // Only the shape is asserted, digits, a point, one digit and "mi", e.g. "3.2 mi", not the
        // value.
        assertTrue(walkInDistance(search).matches(Regex("""\d+\.\d mi""")))
    }

    @Test
    fun aPickedPlaceWithoutAnAddressStillPlacesTheSearch() {
        // With no address line FixedGeocoder returns an empty list, so the place has no address;
        // the distance must still be shown.
        FixedGeocoder.addressLine = null
        val search = openSearch()
        search.findViewById<View>(R.id.tvloc).performClick()
        val box = search.findViewById<AutoCompleteTextView>(R.id.searchloctext)
        pickSuggestion(box, "F-6")
        assertTrue(walkInDistance(search).matches(Regex("""\d+\.\d mi""")))
    }

    @Test
    fun nearMeAsksForTheLocationThenMeasuresFromTheDevice() {
        val app = RuntimeEnvironment.getApplication()
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        // The GPS provider is enabled and given a last-known fix stamped with the current time.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 33.7294
            longitude = 73.0758
            time = System.currentTimeMillis()
        })
        val search = openSearch()
        search.findViewById<View>(R.id.nearme).performClick()
        // Tapping near me requests exactly one permission, fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(search).lastRequestedPermission.requestedPermissions.single())
        // The person allows it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The grant is recorded first so the app's permission state agrees with the result then
        // delivered by hand.
        search.onRequestPermissionsResult(1, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val box = search.findViewById<AutoCompleteTextView>(R.id.searchloctext)
        // The device's position also goes through the geocoder, so the box ends up with the fixed
        // address; this is polled for.
        waitUntil { box.text.toString() == address }
        assertEquals("location services are turned on", search.findViewById<TextView>(R.id.tvloc).text.toString())
        assertTrue(walkInDistance(search).matches(Regex("""\d+\.\d mi""")))
    }

    @Test
    fun refusingTheLocationPermissionSaysSo() {
        val search = openSearch()
        search.findViewById<View>(R.id.nearme).performClick()
        // Before any answer the label shows the prompt.
        assertEquals("Get your location to find a doctor near you", search.findViewById<TextView>(R.id.tvloc).text.toString())
        search.onRequestPermissionsResult(1, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast())
        // A refusal leaves the place box empty.
        assertEquals("", search.findViewById<AutoCompleteTextView>(R.id.searchloctext).text.toString())
    }
}
