/*
 * Drives the vitals screens through Robolectric against StandInServer. Each test signs in and
 * opens the home screen, then either reaches the vitals form through the home tile or launches the
 * history screen directly. Saving goes from the form to the confirmation screen and back to
 * history, and the test checks both the fields stored on the server and the new top row. The BMI
 * tests type height and weight in centimetres and kilograms or in feet, inches and pounds, then
 * read the value and band the form recomputes as the text changes. The last test checks the range
 * messages the form sets when focus moves on.
 */
package com.app.ehealthai.records

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.AppTestSupport.launch
import com.app.ehealthai.AppTestSupport.rowTexts
import com.app.ehealthai.AppTestSupport.waitForStart
import com.app.ehealthai.AppTestSupport.waitUntil
import com.app.ehealthai.R
import com.app.ehealthai.ui.activities.HomeActivity
import com.app.ehealthai.ui.activities.MyVitals
import com.app.ehealthai.ui.activities.VitalsConfirmation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer

/** Adding vitals and their history, with the form's BMI and range rules. */
@RunWith(RobolectricTestRunner::class)
class VitalsTest {

    /**
     * The signed-in home screen every test starts from; the form is reached only through its
     * vitals tile.
     */
    private lateinit var home: HomeActivity

    @Before
    fun setUp() {
        AppTestSupport.startApp()
        // Runs before every test, so each one starts from a freshly started app and a signed-in
        // home screen.
        home = launch(HomeActivity::class.java, AppTestSupport.signIn()).get()
    }

    /** Home's vitals tile opens the form (from ""). */
    private fun openForm(): MyVitals {
        home.findViewById<View>(R.id.myVitalsContainer).performClick()
        // The click only records a started intent; the form exists once that intent is launched,
        // so waitForStart has to come first.
        return launch(MyVitals::class.java, waitForStart(home, MyVitals::class.java)).get()
    }

    private fun MyVitals.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun historyRows(screen: MyVitals, count: Int): List<String> {
        val list = screen.findViewById<RecyclerView>(R.id.vitalslistview)
        // With no adapter yet the count reads as -1, so the wait cannot end on a list that has not
        // been filled, even when the expected count is 0.
        waitUntil { (list.adapter?.itemCount ?: -1) == count }
        return rowTexts(list)
    }

    @Test
    fun addedVitalsAreConfirmedSavedAndHeadTheHistory() {
        val form = openForm()
        form.type(R.id.temparature, "99")
        // The whole and decimal parts of the temperature go in separate fields; the confirmation
        // joins them into 99.2, while the server receives "99" and ".2" apart.
        form.type(R.id.temparatureaad, "2")
        form.type(R.id.bp1, "120")
        form.type(R.id.bp2, "80")
        form.type(R.id.sugar, "100")
        form.type(R.id.heightit, "170")
        form.type(R.id.weight, "65")
        form.findViewById<View>(R.id.addvitalsbtn).performClick()

        val confirm = launch(VitalsConfirmation::class.java, waitForStart(form, VitalsConfirmation::class.java)).get()
        assertEquals(listOf("Blood Pressure: 120/80 mmHg", "Temperature: 99.2 °F", "Height: 170 cm", "Weight: 65 Kg"),
            listOf(R.id.vbp, R.id.vtemp, R.id.vheight, R.id.vweight).map { confirm.findViewById<TextView>(it).text.toString() })
        confirm.findViewById<View>(R.id.vitals_save_btn).performClick()

        val history = waitForStart(confirm, MyVitals::class.java)
        assertEquals("VitalsConfirmation", history.getStringExtra("from"))
        assertEquals("Vitals saved successfully", ShadowToast.getTextOfLatestToast())
        // The assertions below need the saved record to be the first entry of the store's list.
        val saved = StandInServer.store.vitals.first()
        assertEquals(listOf("1", "120", "80", "99", ".2", "°F"),
            listOf("patientId", "bp1val", "bp2val", "temparature_f", "temparature_ad", "tempunit").map { saved.get(it).asString })
        // Patient 1 already has two stored sets, as the next test shows, so the saved one makes
        // three and must head the list.
        val rows = historyRows(launch(MyVitals::class.java, history).get(), 3)
        assertTrue(rows[0], rows[0].contains("Blood Pressure: 120/80 mmHg"))
    }

    @Test
    fun historyListsThePatientsStoredSetsOrShowsTheEmptyImage() {
        // An empty Intent carries no "from" extra; the history still loads the stored sets of the
        // signed-in patient.
        val rows = historyRows(launch(MyVitals::class.java, Intent()).get(), 2)
        assertTrue(rows[0], rows[0].contains("Temperature: 100.8 °F") && rows[0].contains("Blood Pressure: 118/76 mmHg"))
        assertTrue(rows[1], rows[1].contains("Sugar (Fasting): 92 mg/dL"))

        // Removing every set of patient 1 leaves the server nothing to return, so the screen must
        // show the empty image and leave the list without an adapter.
        StandInServer.store.vitals.removeIf { it.get("patientId").asString == "1" }
        val empty = launch(MyVitals::class.java, Intent()).get()
        waitUntil { empty.findViewById<View>(R.id.emptyimg).visibility == View.VISIBLE }
        assertEquals(null, empty.findViewById<RecyclerView>(R.id.vitalslistview).adapter)
    }

    @Test
    fun bmiIsWorkedOutInCentimetresAndInFeet() {
        val form = openForm()
        val bmi = form.findViewById<TextView>(R.id.bmivalue)
        val band = form.findViewById<TextView>(R.id.bmirs)
        form.type(R.id.heightit, "175")
        form.type(R.id.weight, "70")
        // 70 / (1.75 × 1.75) = 70 / 3.0625 = 22.857…, so only the leading digits are compared.
        assertTrue(bmi.text.toString(), bmi.text.startsWith("BMI Value : 22.85"))
        assertEquals(" (Healthy Weight)", band.text.toString())

        // Position 1 of the height spinner is feet, and switching it also switches the weight unit
        // to pounds, as checked below; idling the looper lets the selection listener run first.
        form.findViewById<Spinner>(R.id.heightsp).setSelection(1)
        ShadowLooper.idleMainLooper()
        assertEquals("Lb", form.findViewById<Spinner>(R.id.weightsp).selectedItem.toString())
        form.type(R.id.heightit, "5")
        form.type(R.id.weight, "150")
        // 5 ft is 60 in, and 703 × 150 / (60 × 60) = 105450 / 3600 = 29.29.
        assertTrue(bmi.text.toString(), bmi.text.startsWith("BMI Value : 29.29"))
        assertEquals(" (Overweight)", band.text.toString())
    }

    @Test
    fun bmiInFeetCountsTheInchesAndTheBandsLeaveNoGaps() {
        val form = openForm()
        form.findViewById<Spinner>(R.id.heightsp).setSelection(1)
        ShadowLooper.idleMainLooper()
        form.type(R.id.heightit, "5")
        form.type(R.id.heightf, "9")
        form.type(R.id.weight, "160")
        // 5 ft 9 in is 69 in, so 703 × 160 / 4761 = 112480 / 4761 = 23.62.
        assertTrue(form.findViewById<TextView>(R.id.bmivalue).text.startsWith("BMI Value : 23.62"))
        assertEquals(" (Healthy Weight)", form.findViewById<TextView>(R.id.bmirs).text.toString())
        // 703 × 203 / 4761 lies between 29.9 and 30, so this checks that a value just under 30
        // still gets a band.
        form.type(R.id.weight, "203") // 29.97
        assertEquals(" (Overweight)", form.findViewById<TextView>(R.id.bmirs).text.toString())
    }

    @Test
    fun eachFieldIsRangeCheckedWhenTheNextOneTakesFocus() {
        val form = openForm()
        // Reads the error the form set on a field, or null when it set none.
        fun error(id: Int) = form.findViewById<EditText>(id).error?.toString()
        // Position 1 of the temperature unit spinner gives the Celsius limit named in the message.
        form.findViewById<Spinner>(R.id.tempsp).setSelection(1)
        form.type(R.id.temparature, "43")
        // Moving focus to the next field is what triggers the check on the one just left.
        form.findViewById<View>(R.id.bp1).requestFocus()
        assertEquals("Maximum Temparature value is 42C", error(R.id.temparature))

        form.type(R.id.bp1, "60")
        form.findViewById<View>(R.id.bp2).requestFocus()
        assertEquals("Blood Pressure value cant be less than 70", error(R.id.bp1))

        form.type(R.id.bp2, "80")
        form.findViewById<View>(R.id.sugar).requestFocus()
        assertNull(error(R.id.bp2))

        // The pulse field is reached only after this click on more_layout.
        form.findViewById<View>(R.id.more_layout).performClick()
        form.type(R.id.fromp, "251")
        form.findViewById<View>(R.id.top).requestFocus()
        assertEquals("Maximum pulse value is 250", error(R.id.fromp))
    }
}
