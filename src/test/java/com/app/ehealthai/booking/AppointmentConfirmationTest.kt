package com.app.ehealthai.booking

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.AppTestSupport.waitForStart
import com.app.ehealthai.AppTestSupport.waitUntil
import com.app.ehealthai.R
import com.app.ehealthai.ui.activities.MyAppointmentsActivityNew
import com.app.ehealthai.ui.activities.PaymentSelectionActivity
import com.app.ehealthai.ui.activities.ThankYouActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer
import java.io.File

/** Confirming the appointment, the thank-you screen, and a record uploaded with the booking. */
@RunWith(RobolectricTestRunner::class)
class AppointmentConfirmationTest {

    @Before
    fun setUp() {
        // startApp resets the server to its seed and pins its clock to midnight, so every slot of
        // today is still bookable when a test opens a screen.
        AppTestSupport.startApp()
        // Signing in happens once per test, so every server call made later runs as the signed-in
        // patient, whose id the stored rows show as 1.
        AppTestSupport.signIn()
    }

    /** Frees the port for tests that bind it themselves. */
    @After
    fun tearDown() = StandInServer.stop()

    /**
     * The answer to a submit arrives later, so callers follow with waitForStart or waitUntil,
     * which run the main looper until the result has been acted on.
     */
    private fun submit(screen: Activity) = screen.findViewById<View>(R.id.submit_btn).performClick()

    @Test
    fun aPaidVideoVisitIsBookedWithTheVerifiedNumberAndGoesToPayment() {
        // The defaults give 14:00 today, online, not free, with doctor 101, which is why the
        // stored row below reads 101, today, 14:00:00, online, no.
        val screen = Booking.confirmation()
        // The contact field shows the verified number with a leading plus, but the booking stores
        // the same digits without it.
        assertEquals("+923001234567", screen.findViewById<TextView>(R.id.changemycontactnodis).text.toString())
        screen.findViewById<EditText>(R.id.description_text).setText("Headache since Monday")
        submit(screen)
        // A paid visit (free = no) leads to payment selection rather than to the thank-you screen.
        val next = waitForStart(screen, PaymentSelectionActivity::class.java)
        // The store was reset in setUp and this test books once, so the newest appointment is the
        // one just made.
        val booked = StandInServer.store.appointments.last()
        assertEquals(booked.id.toString(), next.getStringExtra("aptid"))
        // The time is stored with seconds (14:00:00), although the screen was opened with 14:00.
        assertEquals(listOf(1, 101, Booking.today, "14:00:00", "online", "no", "Headache since Monday", "923001234567"),
            listOf(booked.patient_id, booked.doctor_id, booked.date, booked.time, booked.type, booked.free, booked.description, booked.phone))
    }

    @Test
    fun aSlotTakenMeanwhileIsRefused() {
        // Both screens are opened for the same 14:00 slot before either one submits, so the second
        // still treats the slot as free.
        val first = Booking.confirmation()
        val second = Booking.confirmation()
        submit(first)
        waitForStart(first, PaymentSelectionActivity::class.java)
        // This submit is sent only after the first booking is stored, so the server sees a clash.
        submit(second)
        waitUntil { ShadowToast.getTextOfLatestToast()?.contains("already booked") == true }
        // waitForStart on the first screen already took the payment intent off Robolectric's
        // shared queue, so an empty list here means the refused submit started nothing.
        assertEquals(emptyList<String>(), startedScreens(second))
        // Exactly one appointment for doctor 101 today shows that the refused request stored
        // nothing.
        assertEquals(1, StandInServer.store.appointments.count { it.date == Booking.today && it.doctor_id == 101 })
    }

    @Test
    fun aWalkInBookingEndsOnTheThankYouScreen() {
        // Walk-ins need a day with walk-in hours, so Booking.weekday is used: it gives tomorrow
        // when today is Sunday.
        val screen = Booking.confirmation(time = "09:00", type = "walkin", date = Booking.weekday)
        submit(screen)
        // The thank-you screen is launched from the intent that confirmation started, so its texts
        // come from those extras.
        val thanks = AppTestSupport.launch(ThankYouActivity::class.java, waitForStart(screen, ThankYouActivity::class.java)).get()
        assertEquals("Dr.Ayesha Malik", thanks.findViewById<TextView>(R.id.thanks_doctor_title).text.toString())
        assertEquals("walkin", thanks.findViewById<TextView>(R.id.thanks_request_text_title_2).text.toString())
        // Only the end of the text is checked: a 09:00 start with a 30-minute interval reads 09:00
        // am - 09:30 am, and any prefix is not asserted.
        assertTrue(thanks.findViewById<TextView>(R.id.thanks_time_title).text.endsWith("09:00 am - 09:30 am"))
        val place = thanks.findViewById<TextView>(R.id.thanks_loc_title)
        assertEquals("Capital Care Clinic", place.text.toString())
        // Tapping the place starts a map view whose data carries the clinic's coordinates at zoom
        // 18.
        place.performClick()
        assertEquals("https://maps.google.com/maps?z=18&q=33.7104,73.0551", shadowOf(thanks).nextStartedActivity.dataString)
        // The int extra falls back to 0, so reading 1 proves the button passed the patient's id as
        // pid.
        thanks.findViewById<View>(R.id.go_to_my_appointments_btn).performClick()
        assertEquals(1, waitForStart(thanks, MyAppointmentsActivityNew::class.java).getIntExtra("pid", 0))
    }

    @Test
    fun onlyAFreeVideoVisitIsTitledFreeOnTheThankYouScreen() {
        // The thank-you screen is launched straight from a hand-built intent, so no booking or
        // server call is involved, and only the free extra differs between the two calls.
        fun title(free: String): String {
            val intent = Intent().putExtra("facilitytype", "online").putExtra("free", free).putExtra("doc_name", "Dr.Ayesha Malik")
            val thanks = AppTestSupport.launch(ThankYouActivity::class.java, intent).get()
            return thanks.findViewById<TextView>(R.id.thanks_request_text_title_2).text.toString()
        }
        // Pairing both titles lets one assertion cover free = no and free = yes.
        assertEquals("Video Consultation" to "Free Video Consultation", title("no") to title("yes"))
    }

    @Test
    fun aRecordPickedFromTheGalleryIsUploadedWithItsTitle() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // A temp file with fixed bytes serves as the picked image; deleteOnExit removes it when
        // the JVM ends, and its bytes are compared with the server's copy at the end.
        val picture = File.createTempFile("cbc_report", ".png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10, 1, 2, 3)); deleteOnExit() }
        // This must be set before the provider is queried, because query dereferences it with !!.
        Gallery.file = picture
        // Registers Gallery under the test.gallery authority, so the content URI handed back below
        // is answered by it.
        Robolectric.setupContentProvider(Gallery::class.java, "test.gallery")
        val screen = Booking.confirmation()
        screen.findViewById<View>(R.id.select_image_btn).performClick()
        // The select button starts a picker for a result; the test takes that request and answers
        // it itself.
        val pick = shadowOf(screen).nextStartedActivityForResult.intent
        // Gallery ignores the images/1 path and answers with its single row.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://test.gallery/images/1")))
        // Once an image is picked, a dialog asks for the record's title before the upload.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.dialogNameEt).setText("Blood count")
        dialog.findViewById<View>(R.id.dialogUploadBtn).performClick()
        // The upload finishes later; the success toast is the sign that it is done.
        waitUntil { ShadowToast.getTextOfLatestToast() == "File uploaded successfully" }
        // The screen shows the file's own name, taken from the path Gallery returned, not the
        // title typed in the dialog.
        assertEquals(picture.name, screen.findViewById<TextView>(R.id.selected_file_name).text.toString())
        val record = StandInServer.store.documents.last()
        assertEquals(listOf(1, 101, "Blood count", "lab_report"), listOf(record.patient_id, record.doctor_id, record.filetitle, record.doc_type))
        // uploads maps each stored file name to the bytes received; contentEquals checks them byte
        // for byte against the temp file.
        assertTrue(StandInServer.store.uploads.getValue(record.file_name).contentEquals(picture.readBytes()))
    }

    /** The gallery's media store as the picker's answer points at it: one image and its file path. */
    class Gallery : ContentProvider() {
        /**
         * Kept in the companion because Robolectric constructs the provider itself, so the test
         * can only hand it the file through static state.
         */
        companion object { var file: File? = null }
        override fun onCreate() = true
        /**
         * Every query, whatever its URI or projection, answers one row with a single DATA column
         * holding the file's absolute path.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(file!!.absolutePath)) }
        /**
         * Every URI reports image/png.
         */
        override fun getType(uri: Uri) = "image/png"
        /**
         * Writes are not supported here: insert returns null, and delete and update report zero
         * rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }
}
