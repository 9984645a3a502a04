/*
 * Drives the health services screens reached from Home: COVID-19 information, the self-assessment
 * and its result, the history of past assessments with deletion, the blood bank search and donor
 * form, and the ambulance list. Each test first starts the app and launches Home signed in. A
 * screen is either reached by a click, where waitForStart returns the intent the click started and
 * launch then creates the activity from it, or launched directly. Lists are read only after their
 * adapters reach an expected count, results are checked on screen and in the server's store, and
 * two tests clear the store's sessions to see screens end without crashing once their loading
 * calls fail.
 */
package com.app.ehealthai.services

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.AppTestSupport.launch
import com.app.ehealthai.AppTestSupport.rowTexts
import com.app.ehealthai.AppTestSupport.waitForStart
import com.app.ehealthai.AppTestSupport.waitUntil
import com.app.ehealthai.R
import com.app.ehealthai.ui.activities.BloodBank
import com.app.ehealthai.ui.activities.CallAmbulance
import com.app.ehealthai.ui.activities.CoronaTest
import com.app.ehealthai.ui.activities.CoronaVirus
import com.app.ehealthai.ui.activities.FindDoctorNewSearchActivity
import com.app.ehealthai.ui.activities.HomeActivity
import com.app.ehealthai.ui.activities.ShowCoronaResult
import com.app.ehealthai.ui.activities.ShowCoronaResultHistory
import com.app.ehealthai.utils.SharedPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.CovidResult
import stubs.server.StandInServer

/** COVID-19 information, self-assessment and its history, blood bank, ambulances. */
@RunWith(RobolectricTestRunner::class)
class HealthServicesTest {

    /**
     * Launched signed in before every test; tests starting from Home click its containers.
     */
    private lateinit var home: HomeActivity

    @Before
    fun setUp() {
        AppTestSupport.startApp()
        home = launch(HomeActivity::class.java, AppTestSupport.signIn()).get()
    }

    private fun covidInfo(): CoronaVirus {
        // The click only records the start; launch then creates CoronaVirus from that intent.
        home.findViewById<View>(R.id.coronaContainer).performClick()
        return launch(CoronaVirus::class.java, waitForStart(home, CoronaVirus::class.java)).get()
    }

    private fun list(screen: android.app.Activity, id: Int, count: Int): RecyclerView {
        val list = screen.findViewById<RecyclerView>(id)
        // -1 stands for no adapter yet, so even a wanted count of 0 is met only once an adapter
        // has been set and is empty.
        waitUntil { (list.adapter?.itemCount ?: -1) == count }
        return list
    }

    private fun pick(screen: android.app.Activity, id: Int, item: String) {
        val spinner = screen.findViewById<Spinner>(id)
        // Selects by the displayed value; first() throws if no entry matches, failing the test
        // there.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == item })
    }

    @Test
    fun covidInfoShowsTheServersTopicsInTabs() {
        val info = covidInfo()
        // Waits for the server's topics to fill the first tab before switching tabs.
        waitUntil { info.findViewById<TextView>(R.id.wictitle).text.toString() == "What is COVID-19?" }
        info.findViewById<View>(R.id.symptoms_btn).performClick()
        assertEquals(View.VISIBLE, info.findViewById<View>(R.id.symptoms_layout).visibility)
        assertEquals(View.GONE, info.findViewById<View>(R.id.wic_layout).visibility)
    }

    @Test
    fun consultADoctorOpensTheSearchForPaidVisits() {
        val info = covidInfo()
        info.findViewById<View>(R.id.cwd_btn).performClick()
        assertEquals("no", waitForStart(info, FindDoctorNewSearchActivity::class.java).getStringExtra("free"))
    }

    @Test
    fun theSelfAssessmentShowsTheScoreTheServerWorkedOutFromTheAnswers() {
        val info = covidInfo()
        info.findViewById<View>(R.id.quicktest_btn).performClick()
        val test = launch(CoronaTest::class.java, waitForStart(info, CoronaTest::class.java)).get()
        // Both lists load from the server; picks are made only once each holds seven entries,
        // otherwise pick would find no match.
        waitUntil { test.findViewById<Spinner>(R.id.cc_value_sp).count == 7 && test.findViewById<Spinner>(R.id.th_value_sp).count == 7 }
        pick(test, R.id.age_value_sp, "40 - 59")
        pick(test, R.id.temp_value_sp, "100.4 - 102")
        pick(test, R.id.cough_value_sp, "Dry cough, persistent")
        pick(test, R.id.breathing_value_sp, "Mild, on exertion")
        pick(test, R.id.rn_value_sp, "Yes")
        pick(test, R.id.cc_value_sp, "Diabetes")
        pick(test, R.id.sd_value_sp, "4 - 7 days")
        pick(test, R.id.th_value_sp, "Middle East")
        test.findViewById<View>(R.id.submitcoronatest).performClick()

        val result = waitForStart(test, ShowCoronaResult::class.java)
        // The score comes back from the server as the string extra "result", 59 for these answers.
        assertEquals("59", result.getStringExtra("result"))
        val shown = launch(ShowCoronaResult::class.java, result).get()
        // The seek bar shows the same score, and the message puts 59 in the high-risk band.
        assertEquals(59, shown.findViewById<SeekBar>(R.id.resultseek).progress)
        assertTrue(shown.findViewById<TextView>(R.id.resultmsg).text.startsWith("High risk."))
        // The new result is appended last in the store.
        assertEquals(59, StandInServer.store.covidResults.last().score)
    }

    @Test
    fun symptomHistoryBandsEachScoreNewestFirstOrShowsTheEmptyImage() {
        // Two results are added to the one already stored, giving three rows; the older added one
        // scores 25, the newer 50.
        StandInServer.store.covidResults.add(CovidResult(21, 1, 25, "98.7 - 100.3", "2024-07-01 09:00"))
        StandInServer.store.covidResults.add(CovidResult(22, 1, 50, "Above 102", "2024-08-01 09:00"))
        val rows = rowTexts(list(launch(ShowCoronaResultHistory::class.java).get(), R.id.shistorylistview, 3))
        // Rows run newest first, each score with its band: 50 high, 25 moderate, 17 low for the
        // one already stored.
        assertEquals(listOf("Score : 50 (High Risk)", "Score : 25 (Moderate Risk)", "Score : 17 (Low Risk)"),
            rows.map { row -> row.lines().first { it.startsWith("Score") } })
        // The newest row also shows the patient's name and its temperature band in °F.
        assertTrue(rows[0], rows[0].contains("Sara Khan") && rows[0].contains("Temparature : Above 102°F"))

        StandInServer.store.covidResults.clear()
        // A fresh launch over an empty store shows the no-symptoms image instead of rows.
        val empty = launch(ShowCoronaResultHistory::class.java).get()
        waitUntil { empty.findViewById<View>(R.id.nosympimg).visibility == View.VISIBLE }
    }

    @Test
    fun aConfirmedDeleteRemovesTheSymptomCheckAndReloadsTheHistory() {
        val screen = launch(ShowCoronaResultHistory::class.java).get()
        val list = list(screen, R.id.shistorylistview, 1)
        rowTexts(list)
        // The delete button asks for confirmation in an AlertDialog, confirmed through its
        // positive button.
        list.getChildAt(0).findViewById<View>(R.id.delh).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After a confirmed delete the screen starts itself again to reload the history.
        waitForStart(screen, ShowCoronaResultHistory::class.java)
        assertEquals("Symptom Deleted Successfully !", ShadowToast.getTextOfLatestToast())
        assertTrue(StandInServer.store.covidResults.isEmpty())
    }

    @Test
    fun aDeleteTheServerRefusesKeepsTheSymptomCheckAndSaysSo() {
        val screen = launch(ShowCoronaResultHistory::class.java).get()
        val list = list(screen, R.id.shistorylistview, 1)
        rowTexts(list)
        // refusedDelete drives the delete against a refusal; the screen stays open and the store
        // keeps its one result.
        AppTestSupport.refusedDelete(list.getChildAt(0).findViewById(R.id.delh))
        assertTrue(!screen.isFinishing)
        assertEquals(1, StandInServer.store.covidResults.size)
    }

    @Test
    fun theSelfAssessmentSentAfterItsListsFailedIsRefusedWithoutACrash() {
        StandInServer.store.sessions.clear() // the session has expired
        val test = launch(CoronaTest::class.java).get()
        test.findViewById<View>(R.id.submitcoronatest).performClick()
        // Submitting with no lists loaded must end in this toast rather than an exception.
        waitUntil { ShadowToast.showedToast("Something went wrong!") }
    }

    @Test
    fun aBloodSearchOrDonationSentAfterTheCitiesFailedEndsWithoutACrash() {
        StandInServer.store.sessions.clear() // the session has expired
        val bank = launch(BloodBank::class.java, Intent()).get()
        // Both search and donate are tapped with no cities loaded; the progress bar going away
        // shows the calls have ended.
        bank.findViewById<View>(R.id.searchbtnn).performClick()
        bank.findViewById<View>(R.id.searchbtnn2).performClick()
        waitUntil { bank.findViewById<View>(R.id.br_progress_bar).visibility == View.GONE }
    }

    @Test
    fun findingBloodListsTheBranchesHoldingTheGroupOrSaysNoneWasFound() {
        home.findViewById<View>(R.id.bloodbankContainer).performClick()
        val bank = launch(BloodBank::class.java, waitForStart(home, BloodBank::class.java)).get()
        // The city spinner holds five entries once the server's cities have loaded.
        waitUntil { bank.findViewById<Spinner>(R.id.location_spn).count == 5 }
        pick(bank, R.id.location_spn, "Islamabad")
        pick(bank, R.id.bloodgroup_spn, "AB-")
        bank.findViewById<View>(R.id.searchbtnn).performClick()
        val rows = rowTexts(list(bank, R.id.brlisting, 1))
        assertTrue(rows[0], rows[0].contains("Life Line Blood Centre, Blue Area"))

        // br_btn is tapped before the second search, as it is before each search in the next test.
        bank.findViewById<View>(R.id.br_btn).performClick()
        pick(bank, R.id.location_spn, "Rawalpindi")
        pick(bank, R.id.bloodgroup_spn, "O-")
        bank.findViewById<View>(R.id.searchbtnn).performClick()
        // An empty list and the not-found heading show a search with no match.
        list(bank, R.id.brlisting, 0)
        assertEquals("Required Blood Not found", bank.findViewById<TextView>(R.id.avtxt).text.toString())
    }

    @Test
    fun aSearchThatFindsBranchesNoLongerSaysTheEarlierOneFoundNone() {
        val bank = launch(BloodBank::class.java, Intent()).get()
        waitUntil { bank.findViewById<Spinner>(R.id.location_spn).count == 5 }
        pick(bank, R.id.bloodgroup_spn, "AB-")
        // Rawalpindi finds no branch, then Islamabad finds one; after the successful search the
        // heading must be back to its normal text.
        for ((city, found) in listOf("Rawalpindi" to 0, "Islamabad" to 1)) {
            bank.findViewById<View>(R.id.br_btn).performClick()
            pick(bank, R.id.location_spn, city)
            bank.findViewById<View>(R.id.searchbtnn).performClick()
            list(bank, R.id.brlisting, found)
        }
        assertEquals("Blood banks", bank.findViewById<TextView>(R.id.avtxt).text.toString())
    }

    @Test
    fun theCitySpinnersStartOnThePatientsStoredCity() {
        SharedPrefs.setUserData(home, SharedPrefs.getUserData(home)!!.copy(city = "3")) // as saved by Edit Profile
        val bank = launch(BloodBank::class.java, Intent()).get()
        waitUntil { bank.findViewById<Spinner>(R.id.location_spn).count == 5 }
        // A stored city of "3" selects Lahore in both city spinners.
        assertEquals(listOf("Lahore", "Lahore"), listOf(R.id.location_spn, R.id.location_spn2).map { bank.findViewById<Spinner>(it).selectedItem })
    }

    @Test
    fun aDonorIsRegisteredAndShownTheBranchesOfTheirCity() {
        val bank = launch(BloodBank::class.java, Intent()).get()
        waitUntil { bank.findViewById<Spinner>(R.id.location_spn2).count == 5 }
        bank.findViewById<View>(R.id.bd_btn).performClick()
        bank.findViewById<EditText>(R.id.ed_rno).setText("03001234567")
        // The donation date is typed unpadded and stored exactly as typed.
        bank.findViewById<EditText>(R.id.ed_ld).setText("2024-1-15")
        bank.findViewById<View>(R.id.hytn).performClick()
        pick(bank, R.id.location_spn2, "Lahore")
        pick(bank, R.id.bloodgroup_spn2, "B+")
        // Registering the donor also lists the branches of the donor's city.
        bank.findViewById<View>(R.id.searchbtnn2).performClick()
        val rows = rowTexts(list(bank, R.id.brlisting, 1))
        assertTrue(rows[0], rows[0].contains("Crescent Blood Bank, Gulberg"))
        assertEquals("You can donate your blood in following blood banks", bank.findViewById<TextView>(R.id.avtxt).text.toString())
        val donor = StandInServer.store.bloodDonors.single()
        // The donor record holds the form's values under these keys.
        assertEquals(listOf("No", "Lahore", "B+", "2024-1-15"), listOf("taken_liquid", "city", "bloodgroup", "last_donation").map { donor[it] })
    }

    @Test
    fun anAmbulanceServiceIsDialledFromItsRow() {
        home.findViewById<View>(R.id.ambulanceContainer).performClick()
        val screen = launch(CallAmbulance::class.java, waitForStart(home, CallAmbulance::class.java)).get()
        // Four ambulance services are listed.
        val list = list(screen, R.id.camblistview, 4)
        assertTrue(rowTexts(list)[0].startsWith("Capital Ambulance Service"))
        list.getChildAt(0).findViewById<View>(R.id.callambbtn).performClick()
        val dial = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The row's button opens the dialler with the service's number instead of placing a call.
        assertEquals("tel:051-0000901", dial.dataString)
    }
}
