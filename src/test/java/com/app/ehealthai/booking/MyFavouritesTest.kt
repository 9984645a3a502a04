package com.app.ehealthai.booking

import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.AppTestSupport.waitForStart
import com.app.ehealthai.AppTestSupport.waitUntil
import com.app.ehealthai.R
import com.app.ehealthai.ui.activities.FindDoctorNewSearchActivity
import com.app.ehealthai.ui.activities.HomeActivity
import com.app.ehealthai.ui.activities.MyFavourites
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer

/** My favourites, removing one, searching for one. */
@RunWith(RobolectricTestRunner::class)
class MyFavouritesTest {

    @Before
    fun setUp() = AppTestSupport.startApp()

    /** Frees the port for tests that bind it themselves. */
    @After
    fun tearDown() = StandInServer.stop()

    /** Signs in and opens the favourites from Home's tile; waits for the list's answer. */
    private fun favourites(email: String = AppTestSupport.EMAIL, password: String = AppTestSupport.PASSWORD): MyFavourites {
        // signIn returns the intent that Home is launched with, so Home opens already signed in.
        val home = AppTestSupport.launch(HomeActivity::class.java, AppTestSupport.signIn(email, password)).get()
        // The tile with id myAppointmentsContainer is the one that opens MyFavourites, as
        // HomeTest's tile map also checks.
        home.findViewById<View>(R.id.myAppointmentsContainer).performClick()
        // waitForStart returns the intent that Home started, and launching it builds the real
        // favourites screen.
        val screen = AppTestSupport.launch(MyFavourites::class.java, waitForStart(home, MyFavourites::class.java)).get()
        // The progress bar hides once the favourites request has answered, so the assertions below
        // do not race that request.
        waitUntil { screen.findViewById<View>(R.id.favourites_progress_bar).visibility == View.GONE }
        return screen
    }

    /**
     * Asks the adapter for a fresh row with no view to recycle, so this works whether or not the
     * ListView has laid out any children.
     */
    private fun row(screen: MyFavourites, position: Int): View {
        val list = screen.findViewById<ListView>(R.id.list)
        return list.adapter.getView(position, null, list)
    }

    @Test
    fun theFavouriteDoctorsAreListed() {
        val screen = favourites()
        assertEquals(1, screen.findViewById<ListView>(R.id.list).adapter.count)
        assertEquals("Usman Tariq", row(screen, 0).findViewById<TextView>(R.id.first_text_view).text.toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.favemimg).visibility)
    }

    @Test
    fun noFavouritesShowsTheEmptyImage() {
        // Omar's account has no favourites, so the screen shows its empty image instead of rows.
        val screen = favourites("omar.farooq@example.com", "omar12345")
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.favemimg).visibility)
    }

    @Test
    fun removingAFavouriteAsksFirstAndDropsIt() {
        val screen = favourites()
        // The heart button on the row asks for confirmation before it removes anything, and
        // pressYes answers that dialog.
        row(screen, 0).findViewById<View>(R.id.favbtn).performClick()
        pressYes()
        // The empty image showing is the sign that the only row has been dropped.
        waitUntil { screen.findViewById<View>(R.id.favemimg).visibility == View.VISIBLE }
        assertEquals("Removed from favourite doctor list", ShadowToast.getTextOfLatestToast())
        // The store keeps favourites as pairs, and this pair of patient 1 and doctor 102 must be
        // gone on the server too, not only from the list.
        assertFalse(StandInServer.store.favourites.contains(1 to 102))
    }

    @Test
    fun aFavouriteIsSearchedByName() {
        val screen = favourites()
        // Tapping the row itself, rather than its heart, starts a search and passes the doctor's
        // name as the "ss" extra.
        row(screen, 0).performClick()
        val search = waitForStart(screen, FindDoctorNewSearchActivity::class.java)
        assertEquals("Usman Tariq", search.getStringExtra("ss"))
    }
}
