/*
 * Drives the profile screens under Robolectric against StandInServer: each test signs in through
 * AppTestSupport, launches HomeActivity, UserProfileActivity or EditProfileActivity, taps views,
 * then checks what the screen shows and what StandInServer.store and SharedPrefs hold afterwards.
 * Photos go through the PickImageDialog fragment, whose Take Photo button takePhoto answers with a
 * small in-memory bitmap, so no camera app runs. Background network work is awaited with waitUntil
 * rather than a fixed delay. setUp must run before each test to start the app and clear the bitmap
 * UserProfileActivity keeps statically, and tearDown stops whichever server holds the port.
 */
package com.app.ehealthai.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.AppTestSupport.launch
import com.app.ehealthai.AppTestSupport.waitUntil
import com.app.ehealthai.R
import com.app.ehealthai.ui.activities.HomeActivity
import com.app.ehealthai.ui.activities.profile.EditProfileActivity
import com.app.ehealthai.ui.activities.profile.UserProfileActivity
import com.app.ehealthai.utils.SharedPrefs
import com.sun.net.httpserver.HttpServer
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer
import java.net.InetSocketAddress

/** The photo from Home, the profile, editing it and its photo. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    /**
     * A getter, so each use asks Robolectric for the current test's application rather than one
     * captured before setUp ran.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Re-read on every access, so assertions see the patient record as the store holds it at that
     * moment; the !! fails the test if no patient has the sign-in e-mail.
     */
    private val sara get() = StandInServer.store.patientByEmail(AppTestSupport.EMAIL)!!

    @Before
    fun setUp() {
        AppTestSupport.startApp()
        // The bitmap lives in a static field on UserProfileActivity, so without this a photo from
        // one test would carry into the next.
        UserProfileActivity.bitmapImage = null
    }

    /** Takes the stand-in server's place in uploadAnswersWithoutDataOrAsAnHtmlPageDoNotCrash. */
    private var uploadServer: HttpServer? = null

    /** Frees the server's port for tests that bind it themselves. */
    @After
    fun tearDown() {
        // Null unless the upload test bound its own server; a zero delay releases the port at once
        // for the next test.
        uploadServer?.stop(0)
        // Runs after every test, including those that never replaced the server.
        StandInServer.stop()
    }

    /**
     * With the camera already granted, the Home avatar goes straight to the picker; after the
     * upload the stored name must end in _image.jpg, its bytes must have reached the store, and
     * the cached profile_picture must be the saved filepath prefix joined to that name.
     */
    @Test
    fun aPhotoTakenFromTheHomeAvatarBecomesTheProfilePicture() {
        val home = launch(HomeActivity::class.java, AppTestSupport.signIn()).get()
        // Granted before the click so the avatar opens the picker instead of requesting the
        // permission.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        home.findViewById<View>(R.id.avatar).performClick()
        takePhoto(home)
        // The expected toast ends in a space, and the comparison is exact, so that space must
        // stay.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Profile Updated Successfully! " }
        val uploaded = sara.profile_image!!
        assertTrue(uploaded.endsWith("_image.jpg"))
        assertTrue(StandInServer.store.uploads[uploaded]!!.isNotEmpty())
        assertEquals(SharedPrefs.getString(context, "filepath") + uploaded, SharedPrefs.getUserData(context)!!.profile_picture)
    }

    /**
     * Without a grant, Home's photo buttons request only CAMERA; the picker appears once the
     * result reports the permission granted, and not after a denial.
     */
    @Test
    fun thePhotoButtonsAskForTheCameraAndOpenThePickerOnlyWhenGranted() {
        val home = launch(HomeActivity::class.java, AppTestSupport.signIn()).get()
        home.findViewById<View>(R.id.avatar).performClick()
        // single() fails the test if more than one permission was requested.
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).lastRequestedPermission.requestedPermissions.single())
        assertNull(picker(home))

        home.findViewById<View>(R.id.home_change_image_btn).performClick()
        // Reuses Home's own request code so the replayed answer reaches the same handler.
        val code = shadowOf(home).lastRequestedPermission.requestCode
        // Calling the callback directly plays the user's answer without a system dialog.
        home.onRequestPermissionsResult(code, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertNull(picker(home))
        home.onRequestPermissionsResult(code, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertNotNull(picker(home))
    }

    /**
     * The profile page fills its fields from the signed-in user, and its edit button starts
     * EditProfileActivity.
     */
    @Test
    fun theProfileShowsTheStoredDetailsAndOpensEditing() {
        AppTestSupport.signIn()
        val profile = launch(UserProfileActivity::class.java).get()
        assertEquals("Sara Khan", text(profile, R.id.user_profile_name))
        assertEquals(AppTestSupport.EMAIL, text(profile, R.id.user_profile_email))
        assertEquals("1992-03-14", text(profile, R.id.user_profile_dob))
        assertEquals("B+", text(profile, R.id.user_profile_blood))
        profile.findViewById<View>(R.id.edit_profile_btn).performClick()
        assertEquals(EditProfileActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
    }

    /**
     * The store keeps city and country as the codes 1 and 92; both screens must show their names,
     * and saving with the spinners untouched must write the same codes back.
     */
    @Test
    fun theStoredCityAndCountryCodesAreShownByNameAndKeptByAnUntouchedEdit() {
        AppTestSupport.signIn()
        val profile = launch(UserProfileActivity::class.java).get()
        // The names arrive from a background lookup, so the test waits for them instead of reading
        // at once.
        waitUntil { text(profile, R.id.user_profile_city) == "Islamabad" }
        assertEquals("Pakistan", text(profile, R.id.user_profile_country))
        val edit = launch(EditProfileActivity::class.java).get()
        waitUntil { edit.findViewById<Spinner>(R.id.city).selectedItem == "Islamabad" }
        assertEquals("Pakistan", edit.findViewById<Spinner>(R.id.country).selectedItem)
        edit.findViewById<View>(R.id.save_profile_btn).performClick()
        waitUntil { edit.isFinishing }
        assertEquals("1" to "92", sara.city to sara.country_code)
    }

    /**
     * Changes country, city, first name and birthday, saves, then checks that the server record
     * and the cached user both changed and the screen closed.
     */
    @Test
    fun editingTheProfileSavesItAndCloses() {
        AppTestSupport.signIn()
        val edit = launch(EditProfileActivity::class.java).get()
        val country = edit.findViewById<Spinner>(R.id.country)
        // The country list loads in the background; selecting before it holds more than one entry
        // would have nothing to choose.
        waitUntil { country.adapter.count > 1 }
        country.setSelection(1)
        val city = edit.findViewById<Spinner>(R.id.city)
        // Choosing a country reloads the city list, which must fill before a city can be picked.
        waitUntil { city.adapter.count > 1 }
        // Idling runs every queued selection callback first, so the city is chosen on the list
        // they leave behind.
        shadowOf(Looper.getMainLooper()).idle() // the country's selection may be reported twice
        // Looks the city up by name rather than position; first throws, failing the test, if the
        // name is absent.
        city.setSelection((0 until city.adapter.count).first { city.adapter.getItem(it) == "Lahore" })
        edit.findViewById<EditText>(R.id.edit_fName_edit).setText("Sarah")
        // The month is zero-based: month 0 shows as 01 in the birthday text.
        pickBirthday(edit, 1990, 0, 5)
        assertEquals("1990-01-05", text(edit, R.id.dob_edit))

        edit.findViewById<View>(R.id.save_profile_btn).performClick()
        waitUntil { edit.isFinishing }
        assertEquals("Profile Updated Successfully! ", ShadowToast.getTextOfLatestToast())
        assertEquals("Sarah", sara.fname)
        assertEquals("1990-01-05", sara.DOB)
        // The city is stored by its code, 3, not by the name chosen.
        assertEquals("3", sara.city)
        assertEquals("Sarah", SharedPrefs.getUserData(context)!!.fname)
    }

    /**
     * An empty first name must set an error on the field, keep the screen open and leave the
     * stored first name unchanged.
     */
    @Test
    fun savingWithoutAFirstNameIsRefusedOnTheForm() {
        AppTestSupport.signIn()
        val edit = launch(EditProfileActivity::class.java).get()
        val first = edit.findViewById<EditText>(R.id.edit_fName_edit)
        first.setText("")
        edit.findViewById<View>(R.id.save_profile_btn).performClick()
        // Checked right after the click with no wait, so the refusal has to happen on the form
        // before any request.
        assertEquals("Please complete required fields first", first.error.toString())
        assertFalse(edit.isFinishing)
        assertEquals("Sara", sara.fname)
    }

    /**
     * A photo taken on the edit screen is uploaded at once; saving afterwards must store an image
     * name different from the first, and the cached picture must follow the new name.
     */
    @Test
    fun aPhotoPickedOnEditProfileIsUploadedAtOnceAndSavedWithTheProfile() {
        AppTestSupport.signIn()
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        val edit = launch(EditProfileActivity::class.java).get()
        edit.findViewById<View>(R.id.edit_profile_change_image_btn).performClick()
        takePhoto(edit)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Profile Updated Successfully! " }
        val first = sara.profile_image!!
        assertTrue(StandInServer.store.uploads[first]!!.isNotEmpty())

        ShadowToast.reset()
        edit.findViewById<View>(R.id.save_profile_btn).performClick()
        waitUntil { edit.isFinishing }
        assertTrue(sara.profile_image != first)
        assertEquals(SharedPrefs.getString(context, "filepath") + sara.profile_image, SharedPrefs.getUserData(context)!!.profile_picture)
    }

    /**
     * Swaps in a server that answers only the upload path, first with a success body that carries
     * no data and then with a 500 HTML page; from both Home and the edit screen the app must show
     * the message or the page text as a toast and keep running.
     */
    @Test
    fun uploadAnswersWithoutDataOrAsAnHtmlPageDoNotCrash() {
        val home = launch(HomeActivity::class.java, AppTestSupport.signIn()).get()
        // Waits for Home's start-up sync to finish, so its requests are done before StandInServer
        // is stopped.
        waitUntil { SharedPrefs.getBoolean(context, "TOKEN_REFRESHED", false) && SharedPrefs.getString(context, "lastsyncdate") != "" }
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        val edit = launch(EditProfileActivity::class.java).get()
        // The edit screen's country lookup must also finish while StandInServer is still up.
        waitUntil { edit.findViewById<Spinner>(R.id.country).adapter.count > 1 }
        StandInServer.stop()
        // A var the handler reads on each request, so reassigning it in the loop changes the reply
        // without rebinding the server.
        var answer = 200 to """{"success":true,"message":"Nothing was changed."}"""
        // Binds the port the app is configured for; StandInServer.stop above has to free it first
        // or create fails.
        uploadServer = HttpServer.create(InetSocketAddress("127.0.0.1", StandInServer.PORT), 0).apply {
            createContext("/updateProfileWithImage") { exchange ->
                exchange.requestBody.readBytes()
                val bytes = answer.second.toByteArray()
                // The length given is the byte count, matching exactly what is written next.
                exchange.sendResponseHeaders(answer.first, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
        val page = "<html><body>Internal Server Error</body></html>"
        // Each pair is a reply to serve and the toast it must produce: the JSON message for the
        // first, the raw page text for the 500.
        for ((reply, shown) in listOf(answer to "Nothing was changed.", (500 to page) to page)) {
            answer = reply
            // Both entry points are tried for each reply, four uploads in all.
            for ((screen, button) in listOf(home to R.id.avatar, edit to R.id.edit_profile_change_image_btn)) {
                // Reset so the wait below can only be met by this round's toast, even when two
                // rounds expect the same text.
                ShadowToast.reset()
                screen.findViewById<View>(button).performClick()
                takePhoto(screen)
                waitUntil { ShadowToast.getTextOfLatestToast() == shown }
            }
        }
    }

    /**
     * A stored user with no sex still gets a form that saves, and choosing Female stores that
     * value.
     */
    @Test
    fun aStoredUserWithoutSexGetsTheWholeFormAndSaves() {
        // Cleared in the store before signing in, so the user the app loads has no value.
        sara.sex = null
        AppTestSupport.signIn()
        val edit = launch(EditProfileActivity::class.java).get()
        waitUntil { edit.findViewById<Spinner>(R.id.country).adapter.count > 1 }
        edit.findViewById<View>(R.id.female_radio).performClick()
        edit.findViewById<View>(R.id.save_profile_btn).performClick()
        waitUntil { edit.isFinishing }
        assertEquals("Female", sara.sex)
    }

    /**
     * Drains the main looper first because the dialog fragment is added in a pending transaction;
     * returns null when no picker is showing.
     */
    private fun picker(activity: AppCompatActivity): DialogFragment? {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag("PickImageDialog") as DialogFragment?
    }

    /** In the picker: Take Photo, and the camera hands back a small picture. */
    private fun takePhoto(activity: AppCompatActivity) {
        val dialog = picker(activity)!!.dialog!!
        // Searches the dialog's views for the button labelled Take Photo; the !! fails the test if
        // none matches.
        button(dialog.window!!.decorView, "Take Photo")!!.performClick()
        // The camera intent comes from the started-for-result queue, which carries the request
        // code receiveResult needs to route the answer back.
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // An 8 by 8 bitmap filled with one colour, small enough to travel in the result's data
        // extra.
        val photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }
        // RESULT_OK with a bitmap in data plays the camera's thumbnail reply.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
    }

    /** In the date picker: the day, then OK. */
    private fun pickBirthday(edit: EditProfileActivity, year: Int, month: Int, day: Int) {
        edit.findViewById<View>(R.id.edit_dob_layout).performClick()
        // The date picker is added by a fragment transaction, so it can only be found after
        // idling.
        shadowOf(Looper.getMainLooper()).idle()
        val picker = edit.supportFragmentManager.findFragmentByTag("Datepickerdialog") as DatePickerDialog
        // Sets the day directly, as a tap on the calendar would.
        picker.onDayOfMonthSelected(year, month, day)
        // OK is clicked in the picker's own view, which hands the chosen date to the edit screen.
        picker.view!!.findViewById<View>(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick()
    }

    /**
     * Depth-first search of the view tree; returns the first Button whose text matches exactly, or
     * null.
     */
    private fun button(view: View, text: String): Button? = when {
        view is Button && view.text.toString() == text -> view
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { button(view.getChildAt(it), text) }
        else -> null
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()
}
