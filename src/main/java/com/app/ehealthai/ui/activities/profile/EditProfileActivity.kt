/*
 * Lets a patient edit the profile record cached by SharedPrefs and send it to the server. init
 * fills the form from that record and wires the listeners, then calls getCities, which loads a
 * country-to-cities map and only then fills the country spinner and attaches the listener that
 * fills the city spinner. Saving takes one of two paths. Once a picture has been picked, a
 * multipart request carries the form values plus the image; otherwise a plain request carries only
 * the form values. Picking a picture also uploads it at once through updateProfile, using the
 * cached record's values rather than the form's. The picked image sits in
 * UserProfileActivity.bitmapImage, reached through the class rather than an instance, which both
 * the pickers and the save path read.
 */
package com.app.ehealthai.ui.activities.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.app.ehealthai.R
import com.app.ehealthai.models.responses.CityData
import com.app.ehealthai.models.responses.GetCitiesResponse
import com.app.ehealthai.models.responses.UpdateUserProfileResponse
import com.app.ehealthai.models.responses.UserData
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.ui.activities.HomeActivity
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.convertFromXToXX
import com.app.ehealthai.utils.toast
import com.bumptech.glide.Glide
import com.vansuita.pickimage.bean.PickResult
import com.vansuita.pickimage.bundle.PickSetup
import com.vansuita.pickimage.dialog.PickImageDialog
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import de.hdodenhof.circleimageview.CircleImageView

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_edit_profile.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is its own date-picker callback: it passes itself to DatePickerDialog.newInstance,
 * so a chosen date arrives in onDateSet.
 */
class EditProfileActivity : AppCompatActivity(), DatePickerDialog.OnDateSetListener {

    /**
     * Request code for the camera permission; onRequestPermissionsResult opens the picker only
     * when this code comes back.
     */
    var PERMISSION_REQUEST_CAMERA: Int = 0
    /**
     * Request code that onActivityResult compares before it reads a camera bitmap from the result
     * extras.
     */
    var CAMERA_REQUEST = 1
    /**
     * Backs the country spinner. Index 0 is always the "Select a country" placeholder, added in
     * init and again each time getCities rebuilds the list.
     */
    var countriesList: ArrayList<String> = ArrayList()
    /**
     * Backs the city spinner. The country listener clears and refills it on each selection, always
     * putting "Select a city" back at index 0.
     */
    var citiesList: ArrayList<String> = ArrayList()
    /**
     * Keyed by the country names shown in the spinner, with each country's cities as the value. It
     * stays empty until getCities succeeds, so a save before that sends the literal codes "city"
     * and "country".
     */
    var countryCityMap: Map<String, List<CityData>> = HashMap()
    var dataAdapter: ArrayAdapter<String>? = null
    var cityDataAdapter: ArrayAdapter<String>? = null
    /**
     * Shown when a save starts and hidden by the response and error handlers. INVISIBLE keeps its
     * space in the layout.
     */
    var progressBar: ProgressBar? = null

    var dateToBeSent: String? = null

    /**
     * Loaded in init and dereferenced with !! throughout. If no record is cached, init throws at
     * its first use, and onCreate swallows the exception.
     */
    var userData: UserData? = null


    /**
     * The picker reports mnth from 0, so it is sent as mnth + 1. The text is year, month and day
     * joined with "-", with month and day each passed through convertFromXToXX.
     */
    override fun onDateSet(view: DatePickerDialog?, year: Int, mnth: Int, day: Int) {
        var dateValue =
            year.toString() + "-" + ((mnth + 1).toString().convertFromXToXX() + "-" + day.toString()
                .convertFromXToXX());
        // The chosen date is kept only as dob_edit's text, and the save handler reads it back from
        // there.
        dob_edit.setText(dateValue)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        progressBar = findViewById<ProgressBar>(com.app.ehealthai.patient.R.id.progressBar)
        progressBar!!.visibility = View.INVISIBLE
        // Any exception in init() is swallowed. A failure partway through leaves the fields and
        // listeners after that point unset.
        try {
            init()
        } catch (e: Exception) {

        }
    }

    /**
     * Fills the form from the cached record, then wires the back, date, image and save listeners,
     * and last starts getCities. The spinner adapters are attached here first, so both spinners
     * show their placeholders until the cities response arrives.
     */
    fun init() {
        edit_profile_back_btn.setOnClickListener {
            onBackPressed()
        }
        userData = SharedPrefs.getUserData(this)
        edit_fName_edit.setText(userData!!.fname)
        edit_lName_edit.setText(userData!!.lname)
        // These indexes assume the blood spinner's entries run O-, O+, A-, A+, B-, B+, AB-, AB+
        // after a position-0 entry. Any other value, including null, selects position 0.
        if (userData!!.blood_group == "O-") {
            edit_blood_edit.setSelection(1)
        } else if (userData!!.blood_group == "O+") {
            edit_blood_edit.setSelection(2)
        } else if (userData!!.blood_group == "A-") {
            edit_blood_edit.setSelection(3)
        } else if (userData!!.blood_group == "A+") {
            edit_blood_edit.setSelection(4)
        } else if (userData!!.blood_group == "B-") {
            edit_blood_edit.setSelection(5)
        } else if (userData!!.blood_group == "B+") {
            edit_blood_edit.setSelection(6)
        } else if (userData!!.blood_group == "AB-") {
            edit_blood_edit.setSelection(7)
        } else if (userData!!.blood_group == "AB+") {
            edit_blood_edit.setSelection(8)
        } else {
            edit_blood_edit.setSelection(0)
        }

        // DOB is shown exactly as stored. A new value only replaces it when onDateSet writes to
        // the field.
        dob_edit.setText(userData!!.DOB)
        edit_phone_edit.setText(userData!!.phone_contact)

        // Values other than male or female, in any case, and a missing one leave both radios
        // unchecked.
        if (userData!!.sex?.lowercase() == "male") {
            male_radio.isChecked = true;
        } else if (userData!!.sex?.lowercase() == "female") {
            female_radio.isChecked = true;
        }

        // A value starting with "http" is loaded as a full URL. Any other value is appended to the
        // stored "filepath" string. A null or empty value leaves the view's default image.
        if (userData!!.profile_picture != null && userData!!.profile_picture != "") {
            if (userData!!.profile_picture!!.startsWith("http")) {
                Glide.with(this).load(userData!!.profile_picture).dontAnimate()
                    .into(edit_profile_profile_image)
                Glide.with(this).load(userData!!.profile_picture).into(edit_profile_profile_image)
            } else {
                Glide.with(this)
                    .load(SharedPrefs.getString(this, "filepath") + userData!!.profile_picture).dontAnimate()
                    .into(edit_profile_profile_image)
                Glide.with(this)
                    .load(SharedPrefs.getString(this, "filepath") + userData!!.profile_picture)
                    .into(edit_profile_profile_image)
            }
        }
        // As with blood group, these positions must match the order of the title spinner's
        // entries. An unknown or missing title selects position 0.
        if (userData!!.title == "Mr") {
            edit_title_edit.setSelection(1)
        } else if (userData!!.title == "Mrs") {
            edit_title_edit.setSelection(2)
        } else if (userData!!.title == "Miss") {
            edit_title_edit.setSelection(3)
        } else if (userData!!.title == "Ms") {
            edit_title_edit.setSelection(4)
        } else if (userData!!.title == "Dr") {
            edit_title_edit.setSelection(5)
        } else if (userData!!.title == "Prof") {
            edit_title_edit.setSelection(6)
        } else if (userData!!.title == "Sir") {
            edit_title_edit.setSelection(7)
        } else {
            edit_title_edit.setSelection(0)
        }
        countriesList.add("Select a country")
        citiesList.add("Select a city")
        // The city spinner stays disabled until the country listener set up in getCities fires for
        // a selection.
        city.isEnabled = false;
        // The picker opens on today's date, and setMaxDate(calendar) stops any later day from
        // being chosen.
        edit_dob_layout.setOnClickListener {
            val calendar = Calendar.getInstance()
            val datePickerDialog = DatePickerDialog.newInstance(
                this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            datePickerDialog.setMaxDate(calendar);

            datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2)
            datePickerDialog.show(supportFragmentManager, "Datepickerdialog");
        }
        // The adapter wraps countriesList itself, so it reflects later changes to the list;
        // getCities still swaps in a new adapter once its data arrives.
        dataAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item, countriesList
        );

        // Drop down layout style - list view with radio button
        dataAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        country.adapter = dataAdapter;
        cityDataAdapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, citiesList);
        cityDataAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        city.adapter = cityDataAdapter;


        if (userData!!.profile_picture != null && userData!!.profile_picture != "") {
            if (userData!!.profile_picture!!.startsWith("http")) {
                Glide.with(this).load(userData!!.profile_picture).dontAnimate()
                    .into(edit_profile_profile_image)
                Glide.with(this).load(userData!!.profile_picture).into(edit_profile_profile_image)
            } else {
                Glide.with(this)
                    .load(SharedPrefs.getString(this, "filepath") + userData!!.profile_picture).dontAnimate()
                    .into(edit_profile_profile_image)
                Glide.with(this)
                    .load(SharedPrefs.getString(this, "filepath") + userData!!.profile_picture)
                    .into(edit_profile_profile_image)
            }
        }

        // Both the camera and the gallery choice sit behind the camera permission. Without it,
        // this tap only requests the permission, and onRequestPermissionsResult opens the same
        // dialog once it is granted.
        edit_profile_change_image_btn.setOnClickListener {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.CAMERA), PERMISSION_REQUEST_CAMERA
                )

            } else {
                PickImageDialog.build(
                    PickSetup().setTitle("Choose One").setCameraButtonText("Take Photo")
                        .setGalleryButtonText("Pick from gallery").setIconGravity(Gravity.LEFT)
                        .setButtonOrientation(LinearLayout.HORIZONTAL).setSystemDialog(false)
                ).setOnPickResult { r: PickResult ->
                    try {
                        // The bitmap goes into the shared field before updateProfile runs, because
                        // updateProfile reads it from there. It also stays set afterwards, so a
                        // later save takes the multipart path.
                        UserProfileActivity.bitmapImage = r.bitmap
                        edit_profile_profile_image.setImageBitmap(UserProfileActivity.bitmapImage)
                        updateProfile()
                    } catch (e: Exception) {
                        toast("Error: Try again")
                    }
                }.setOnPickCancel {
                }.show(supportFragmentManager)
            }
        }

        // Checks run in order, and only the first empty field gets an error. If neither sex radio
        // is checked, the handler returns with no message.
        save_profile_btn.setOnClickListener {
            if (edit_fName_edit.text.toString().isEmpty()) {
                edit_fName_edit.error = "Please complete required fields first"
                return@setOnClickListener;
            }
            if (edit_lName_edit.text.toString().isEmpty()) {
                edit_lName_edit.error = "Please complete required fields first"
                return@setOnClickListener;
            }
            if (edit_phone_edit.text.toString().isEmpty()) {
                edit_phone_edit.error = "Please complete required fields first"
                return@setOnClickListener;
            }
            if (!(male_radio.isChecked || female_radio.isChecked)) {
                return@setOnClickListener;
            }
            // From here every path should hide the bar again. The handlers below hide it in the
            // catch blocks and on error responses.
            progressBar!!.visibility = View.VISIBLE
            val fname = edit_fName_edit.text.toString()
            val lname = edit_lName_edit.text.toString()
            // Kept as the selected item and turned into a string only when sent, so position 0's
            // text is sent if no blood group was chosen.
            val blood = edit_blood_edit.selectedItem
            val phone = edit_phone_edit.text.toString()
            val dob = dob_edit.text.toString()
            val sex = if (male_radio.isChecked) {
                "Male"
            } else {
                "Female"
            }
            val title = edit_title_edit.selectedItem.toString();

            // The placeholder "Select a country" is never a key of the map, so leaving it selected
            // sends "city" and "country" as the codes.
            var cities = countryCityMap[country.selectedItem.toString()]
            var cityCodeToBeSent = ""
            var countryCodeToBeSent = ""
            if (cities == null || cities?.isEmpty()!!) {
                cityCodeToBeSent = "city"
                countryCodeToBeSent = "country"

            } else {
                if (cities?.size == 0) {
                    cityCodeToBeSent = "city"
                    countryCodeToBeSent = "country"
                } else {
                    // Scans every city of the chosen country and keeps the last one whose title
                    // equals the selected city text. If "Select a city" is still selected, nothing
                    // matches and both codes are sent as empty strings.
                    for (i in 0 until cities?.size!!) {
                        if (cities!!.get(i).title == city.selectedItem.toString()) {
                            cityCodeToBeSent = cities!!.get(i).option_id
                            // The matched city's country_code goes out in the country field.
                            countryCodeToBeSent = cities!!.get(i).country_code
                            Log.e("hey", "country")
                        }
                    }
                }
            }

            // Non-null once an image has been picked, which switches the save to the multipart
            // request carrying the picture.
            if (UserProfileActivity.bitmapImage != null) {
                try {
                    // Each save writes a new file in cacheDir named by the current milliseconds
                    // plus "_image".
                    val file =
                        File(cacheDir, "" + System.currentTimeMillis().toString() + "_image")
                    file.createNewFile()
                    val bitmap = UserProfileActivity.bitmapImage!!
// Convert bitmap to byte array
                    val bos = ByteArrayOutputStream()
                    // JPEG at quality 100, so the file is the full-quality re-encoding of the
                    // picked bitmap.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                    val bitmapdata = bos.toByteArray()

//write the bytes in file
                    val fos = FileOutputStream(file)
                    fos.write(bitmapdata)
                    fos.flush()
                    fos.close()

                    val requestFile: RequestBody =
                        RequestBody.create(MediaType.parse("multipart/form-data"), file)
                    val body = MultipartBody.Part.createFormData(
                        "profile_image",
                        file.name + ".jpg", requestFile
                    )

                    // The argument order in the call must match the interface exactly, because
                    // every part is the same plain-text type and a swap still compiles.
                    val firstName = RequestBody.create(MediaType.parse("text/plain"), fname)
                    val lastName = RequestBody.create(MediaType.parse("text/plain"), lname)
                    // From here on in this try, phone, dob, sex, blood and title name the
                    // RequestBody parts, and city and country hide the spinner views. The
                    // right-hand sides still read the outer values, because a Kotlin val is not in
                    // scope inside its own initializer.
                    val phone = RequestBody.create(MediaType.parse("text/plain"), phone)
                    val dob = RequestBody.create(MediaType.parse("text/plain"), dob)
                    val sex = RequestBody.create(MediaType.parse("text/plain"), sex)
                    val city = RequestBody.create(MediaType.parse("text/plain"), cityCodeToBeSent)
                    val country = RequestBody.create(MediaType.parse("text/plain"), countryCodeToBeSent)
                    val blood = RequestBody.create(MediaType.parse("text/plain"), blood.toString())
                    // If the token is missing, the token!! in the call below throws, and the outer
                    // catch shows "Error: Try again" and hides the bar.
                    val token = SharedPrefs.getString(this, "USER_TOKEN")
                    val id = RequestBody.create(MediaType.parse("text/plain"), userData!!.id.toString());
                    val title = RequestBody.create(MediaType.parse("text/plain"), title.toString());
                    val user = SharedPrefs.getUserData(this)
                    val session =
                        RequestBody.create(
                            MediaType.parse("text/plain"),
                            SharedPrefs.getString(this, "sessionid")
                        )
                    val email = RequestBody.create(MediaType.parse("text/plain"), user!!.email.toString())
                    var role = RequestBody.create(MediaType.parse("text/plain"), "PATIENT");
                    val apiService = ApiUtils.getAPIService(this)

                    // The image part goes after title and before session, email and role. The
                    // plain updateProfile call below uses a different field order.
                    apiService.updateProfileWithImage(
                        token!!,
                        id,
                        firstName,
                        lastName,
                        dob,
                        sex,
                        phone,
                        city,
                        country,
                        blood,
                        title,
                        body,
                        session,email,role
                    )
                        .enqueue(object : Callback<UpdateUserProfileResponse?> {
                            override fun onResponse(
                                call: Call<UpdateUserProfileResponse?>,
                                response: Response<UpdateUserProfileResponse?>
                            ) {
                                try {
                                    // Data is saved and the activity finishes only for a 2xx
                                    // response whose body has non-null data. Every other response
                                    // falls through to the error read below.
                                    if (response.isSuccessful && response.body() != null) {
                                        if (response.body()!!.data != null) {
                                            progressBar!!.visibility = View.INVISIBLE
                                            toast("Profile Updated Successfully! ");
                                            val responseData = response.body()!!.data!!;
                                            // The stored profile_picture becomes "filepath" plus
                                            // the server's value, so whatever reads the record
                                            // next gets the joined string.
                                            responseData.profile_picture =
                                                SharedPrefs.getString(this@EditProfileActivity, "filepath") +
                                                        responseData.profile_picture
                                            SharedPrefs.setUserData(
                                                this@EditProfileActivity,
                                                responseData
                                            )
                                            finish()
                                            return
                                        }
                                    }
                                    // For a 2xx response without data, errorBody() is null and the
                                    // !! throws, which ends in the generic "Error: Try again"
                                    // toast.
                                    progressBar!!.visibility = View.INVISIBLE
                                    val jObjError = JSONObject(response.errorBody()!!.string())
                                    toast(jObjError.getString("message"))
                                } catch (e: Exception) {
                                    toast("Error: Try again")
                                }
                            }

                            // On a network failure this starts HomeActivity without finishing this
                            // one or hiding the progress bar.
                            override fun onFailure(
                                call: Call<UpdateUserProfileResponse?>,
                                t: Throwable
                            ) {
                                toast("Something went wrong")
                                startActivity(Intent(baseContext, HomeActivity::class.java))
                            }
                        })
                } catch (e: Exception) {
                    toast("Error: Try again")
                    progressBar!!.visibility = View.INVISIBLE

                }
            } else {

                // Without an image, the values go as plain strings. A missing session makes
                // session!! throw, which is caught below.
                try {
                    val token = SharedPrefs.getString(this, "USER_TOKEN")
                    val id = userData!!.id.toString();
                    val user = SharedPrefs.getUserData(this)
                    val session =
                        SharedPrefs.getString(this, "sessionid")
                    val email = user!!.email.toString()
                    val role = "PATIENT"
                    val apiService = ApiUtils.getAPIService(this)

                    // In this call blood comes before the country code, unlike the multipart call,
                    // where country comes before blood.
                    apiService.updateProfile(
                        token!!, id,
                        fname,
                        lname,
                        dob,
                        sex,
                        phone,
                        cityCodeToBeSent,
                        blood.toString(),
                        countryCodeToBeSent,
                        title.toString(),
                        session!!,email,role
                    ).enqueue(object : Callback<UpdateUserProfileResponse?> {
                        override fun onResponse(
                            call: Call<UpdateUserProfileResponse?>,
                            response: Response<UpdateUserProfileResponse?>
                        ) {
                            try {
                                // A 2xx response with null data matches neither branch, so nothing
                                // happens and the progress bar stays visible.
                                if (response.isSuccessful && response.body() != null) {
                                    if (response.body()!!.data != null) {
                                        progressBar!!.visibility = View.INVISIBLE
                                        toast("Profile Updated Successfully! ")
                                        val responseData = response.body()!!.data!!;
                                        SharedPrefs.setUserData(
                                            this@EditProfileActivity,
                                            responseData
                                        )
                                        finish()
                                    }
                                }else if(response.body() == null){
                                    val jObjError = JSONObject(response.errorBody()!!.string())
                                    progressBar!!.visibility = View.INVISIBLE
                                    toast(jObjError.getString("message"))
                                }
                            } catch (e: Exception) {
                                Log.e("Error sending",e.toString())
                                toast("Error: Try again")

                            }
                        }

                        // The activity stays open with the form as entered, so the user can tap
                        // save again.
                        override fun onFailure(
                            call: Call<UpdateUserProfileResponse?>,
                            t: Throwable
                        ) {
                            progressBar!!.visibility = View.INVISIBLE
                            toast("Something went wrong")
                        }
                    })
                } catch (e: Exception) {
                    Log.e("Error sending2",e.toString())
                    toast("Error: Try again")
                    progressBar!!.visibility = View.INVISIBLE
                }
            }
        }
        // Runs last, after all listeners are set, and its callback arrives asynchronously.
        getCities()
    }

    /**
     * Rebuilds the country spinner from the server's country-to-cities map, preselects the cached
     * user's country, and attaches the listener that fills the city spinner. A missing record or
     * session makes the !! throw, and that exception reaches init's caller.
     */
    fun getCities() {
        val user = SharedPrefs.getUserData(this)
        val session =
            SharedPrefs.getString(this, "sessionid")
        val email = user!!.email.toString()
        val api = ApiUtils.getAPIService(this)
        // The request is identified by session id, email and the fixed role "PATIENT", the same
        // three values the update calls send.
        var getCitiesResponse = api.getCities(session!!,email,"PATIENT")
        getCitiesResponse.enqueue(object : Callback<GetCitiesResponse?> {
            override fun onResponse(
                call: Call<GetCitiesResponse?>,
                response: Response<GetCitiesResponse?>
            ) {
                try {
                    if (response.isSuccessful && response.body() != null) {
                        // An empty map is treated like a failed request and ends in the "Couldn't
                        // get countries list" toast below.
                        if (response.body()!!.data != null && response.body()!!.data?.isNotEmpty()!!) {

                            countriesList.clear()
                            countriesList.add("Select a country")
                            // Country order follows the map's iteration order, after the
                            // placeholder.
                            countriesList.addAll(response.body()!!.data?.keys!!)

                            countryCityMap = response.body()!!.data!!
                            // Maps each city's country field to its country_code, keeping the
                            // first code seen per country. The preselection below looks it up by
                            // spinner text, so it only works where the map key equals that country
                            // field.
                            val countriesCode = HashMap<String, String>()

                            for ((key, value) in response.body()!!.data!!) {
                                for (element in value.indices) {
                                    if (!countriesCode.containsKey(value.get(element).country)) {
                                        countriesCode.put(
                                            value.get(element).country,
                                            value.get(element).country_code
                                        )
                                    }
                                }
                            }
                            // Setting a new adapter resets the spinner's selection, so the
                            // preselection below runs after it.
                            dataAdapter = ArrayAdapter(
                                this@EditProfileActivity,
                                android.R.layout.simple_spinner_item, countriesList
                            );

                            // Drop down layout style - list view with radio button
                            dataAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            // attaching data adapter to spinner
                            country.adapter = dataAdapter;
                            for ((key, value) in response.body()!!.data!!) {
                                for (element in value.indices) {
                                    if (!countriesCode.containsKey(value.get(element).country)) {
                                        countriesCode.put(
                                            value.get(element).country,
                                            value.get(element).country_code
                                        )
                                    }
                                }
                            }
                            // The stored user.country_code is compared with each entry's code,
                            // and the last equal entry is selected. Index 0 is the placeholder, so
                            // nothing is preselected when there is no match.
                            for (position in 0 until country.adapter.count) {
                                Log.e("Country value ",country.adapter.getItem(position).toString())
                                if (countriesCode[country.adapter
                                        .getItem(position).toString()] == user.country_code
                                ) {
                                    country.setSelection(position)
                                }
                            }
                            if (country != null) {
                                // The city list is built only through this listener, so it stays
                                // as the lone placeholder until a country selection is reported.
                                country.onItemSelectedListener =
                                    object : AdapterView.OnItemSelectedListener {
                                        override fun onItemSelected(
                                            p0: AdapterView<*>?,
                                            p1: View?,
                                            p2: Int,
                                            p3: Long
                                        ) {
                                            // Enabled on any selection, the placeholder included.
                                            // The placeholder is not a map key, so the city list
                                            // then holds only "Select a city".
                                            city.isEnabled = true
                                            if (countryCityMap.containsKey(country.selectedItem.toString())) {
                                                var list =
                                                    countryCityMap.get(country.selectedItem.toString())!!
                                                citiesList.clear()
                                                citiesList.add("Select a city")
                                                for (i in 0 until list.size) {
                                                    citiesList.add(list.get(i).title)
                                                }
                                                // A new adapter is attached on every selection,
                                                // which resets the city spinner to position 0 before
                                                // the re-selection below.
                                                cityDataAdapter = ArrayAdapter(
                                                    this@EditProfileActivity,
                                                    android.R.layout.simple_spinner_item, citiesList
                                                );

                                                // Drop down layout style - list view with radio button
                                                cityDataAdapter!!
                                                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                                // attaching data adapter to spinner
                                                city.adapter = cityDataAdapter;
                                            } else {
                                                citiesList.clear()
                                                citiesList.add("Select a city")
                                                cityDataAdapter = ArrayAdapter(
                                                    this@EditProfileActivity,
                                                    android.R.layout.simple_spinner_item, citiesList
                                                );

                                                // Drop down layout style - list view with radio button
                                                cityDataAdapter!!
                                                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                                // attaching data adapter to spinner
                                                city.adapter = cityDataAdapter;
                                            }
                                            // This re-selects the user's stored city on every
                                            // country change. If the new country has no city with
                                            // that option_id, the placeholder stays selected.
                                            for (position in 0 until city.adapter.count) {
                                                Log.e("City value ",city.adapter.getItem(position).toString())
                                                if (city.adapter
                                                        .getItem(position) == countryCityMap[country.selectedItem.toString()]?.find { it.option_id == user.city }?.title
                                                ) {
                                                    city.setSelection(position)
                                                }
                                            }
                                        }

                                        override fun onNothingSelected(p0: AdapterView<*>?) {
                                        }

                                    }
                            }


                            // Returning here skips the failure toast, which is reached only when
                            // the body is null, the response failed, or the map is empty.
                            return;
                        }
                    }
                    toast("Something went wrong. Couldn't get countries list.")
                } catch (e: Exception) {
                    toast("Error: Try again")

                }

            }

            override fun onFailure(call: Call<GetCitiesResponse?>, t: Throwable) {
                toast("Something went wrong. Couldn't get countries list.")

            }

        })
    }

    /**
     * Only a grant of the camera request opens the picker. A denial does nothing, and the user
     * must tap the change button again.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Same dialog and handling as the change-image button. The picked bitmap is
                // uploaded right away through updateProfile.
                PickImageDialog.build(
                    PickSetup().setTitle("Choose One").setCameraButtonText("Take Photo")
                        .setGalleryButtonText("Pick from gallery").setIconGravity(Gravity.LEFT)
                        .setButtonOrientation(LinearLayout.HORIZONTAL).setSystemDialog(false)
                ).setOnPickResult { r: PickResult ->
                    try {
                        UserProfileActivity.bitmapImage = r.bitmap
                        edit_profile_profile_image.setImageBitmap(UserProfileActivity.bitmapImage)
                        updateProfile()
                    } catch (e: Exception) {
                        toast("Error: Try again")
                    }
                }.setOnPickCancel {
                }.show(supportFragmentManager)
            }
        }
    }

    /**
     * Reads a Bitmap stored under "data" in the result extras. Missing data or extras makes the !!
     * or the cast throw.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            val photo: Bitmap = data!!.extras!!["data"] as Bitmap
            UserProfileActivity.bitmapImage = photo
            edit_profile_profile_image.setImageBitmap(UserProfileActivity.bitmapImage)
            updateProfile()
        }
    }

    /**
     * Uploads UserProfileActivity.bitmapImage together with the cached record's field values, not
     * the form's, so unsaved edits on screen are not sent. Callers must set the bitmap first,
     * because it is read with !!.
     */
    fun updateProfile() {
        val file = File(cacheDir, "" + System.currentTimeMillis().toString() + "_image")
        file.createNewFile()
        val bitmap = UserProfileActivity.bitmapImage!!
// Convert bitmap to byte array
        val bos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
        val bitmapdata = bos.toByteArray()

//write the bytes in file
        val fos = FileOutputStream(file)
        fos.write(bitmapdata)
        fos.flush()
        fos.close()

        // The whole JPEG file is sent as the body of one multipart part.
        val requestFile: RequestBody =
            RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // The multipart field is "profile_image", as on the save button path.
        // The file name gets ".jpg" appended, giving "<millis>_image.jpg".
        val body = MultipartBody.Part.createFormData("profile_image", file.name + ".jpg", requestFile)

        // Every text part comes from this cached record. The !! throws if no record is stored, and
        // nothing in this method catches it.
        val user = SharedPrefs.getUserData(this)
        val id = RequestBody.create(MediaType.parse("text/plain"), user!!.id.toString())
        val firstName = RequestBody.create(MediaType.parse("text/plain"), user.fname)
        val lastName = RequestBody.create(MediaType.parse("text/plain"), user.lname)
        val phone = RequestBody.create(MediaType.parse("text/plain"), user.phone_contact)
        val dob = RequestBody.create(MediaType.parse("text/plain"), user.DOB)
        val sex = RequestBody.create(MediaType.parse("text/plain"), user.sex)
        val city = RequestBody.create(MediaType.parse("text/plain"), user.city)
        val country = RequestBody.create(MediaType.parse("text/plain"), user.country_code)
        val blood = RequestBody.create(MediaType.parse("text/plain"), user.blood_group)
        val title = RequestBody.create(MediaType.parse("text/plain"), user.title)
        val token = SharedPrefs.getString(this, "USER_TOKEN")
        Log.e("patiendId ", user.id.toString())
        Log.e("fname ", user.fname)
        Log.e("lname ", user.lname)
        Log.e("phone_contact ", user.phone_contact)
        Log.e("DOB ", user.DOB)
        Log.e("sex ", user.sex)
        Log.e("city ", user.city)
        Log.e("countrycode ", user.country_code)
        Log.e("blood_group ", user.blood_group)
        Log.e("title ", user.title)
        val session =
            RequestBody.create(
                MediaType.parse("text/plain"),
                SharedPrefs.getString(this, "sessionid")
            )
        val email = RequestBody.create(MediaType.parse("text/plain"), user.email.toString())
        var role = RequestBody.create(MediaType.parse("text/plain"), "PATIENT");
        val apiService = ApiUtils.getAPIService(this)

        // Same field order as the save path's multipart call.
        apiService.updateProfileWithImage(
            token!!,
            id,
            firstName,
            lastName,
            dob,
            sex,
            phone,
            city,
            country,
            blood,
            title,
            body,
            session,email,role
        ).enqueue(object : Callback<UpdateUserProfileResponse?> {
            override fun onResponse(
                call: Call<UpdateUserProfileResponse?>,
                response: Response<UpdateUserProfileResponse?>
            ) {
                // Unlike the save path, success here leaves the activity open and does not touch
                // the progress bar.
                if (response.isSuccessful && response.body() != null) {
                    if (response.body()!!.data != null) {

                        toast("Profile Updated Successfully! ")
                        val responseData = response.body()!!.data!!;
                        // The stored picture path uses the locally generated file name plus
                        // ".jpg", so it is "filepath" plus "<millis>_image.jpg" whatever the
                        // server returned.
                        responseData.profile_picture =
                            SharedPrefs.getString(this@EditProfileActivity, "filepath") + file.name + ".jpg"
                        // This changes only the local copy read from the cache. The record saved
                        // on the next line is the response data, not this copy.
                        user.profile_image = file.name + ".jpg"
                        SharedPrefs.setUserData(this@EditProfileActivity, response.body()!!.data!!)
                        Log.e("hello", "" + getString(R.string.profilepic) + user.profile_picture)
                        try {
                            if (user.profile_picture != null || user.profile_image != "") {
                                Log.e("hello1", "" + getString(R.string.profilepic) + user.profile_image)
                                // Loads into the view with id avatar found in this activity's
                                // layout. Any exception from the lookup or the load is swallowed.
                                Glide.with(this@EditProfileActivity)
                                    .load(
                                        SharedPrefs.getString(this@EditProfileActivity, "filepath") + user.profile_image
                                    )
                                    .into(findViewById<CircleImageView>(R.id.avatar))
                            }
                        } catch (e: Exception) {
                        }
                        return
                    }
                }
                // The error body can only be read once. A success without data has none; its
                // message is in the body. A non-JSON error body shows only its raw text.
                val errorText = response.errorBody()?.string() ?: response.body()!!.message
                // A JSON error body can produce two toasts. For a body {"message":"x"}, the first
                // toast shows the whole JSON text and the second shows just "x".
                toast(errorText)
                try {
                    val jObjError = JSONObject(errorText)
                    toast(jObjError.getString("message"))
                } catch (e: JSONException) {
                }
            }

            // Only a toast: the preview keeps the new bitmap even though the upload failed.
            override fun onFailure(
                call: Call<UpdateUserProfileResponse?>,
                t: Throwable
            ) {
                toast("Something went wrong")
            }
        })
    }
}
