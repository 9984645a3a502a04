/*
 * Searches for doctors for a patient and shows them as a list and as map markers. Listeners on the
 * spinners, the calendar, the location field and the place suggestions fill shared fields: search
 * terms, mode flags, date, visit type, coordinates and the lms..lme page window. The search icon's
 * click handler reads those fields and calls FindDoctors, and later actions reuse it through
 * performClick. In free mode FindFreeDoctors runs instead, and for a doctortype other than "1"
 * FindAMDoctors runs at start; both rebuild the list whole, without paging. Each response becomes
 * NearbyDocElement rows, dropping doctors without open slots, plus a marker for each doctor that
 * has coordinates.
 */
package com.app.ehealthai.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.app.ehealthai.R
import com.app.ehealthai.adapters.NearByDocAdapter
import com.app.ehealthai.models.NearbyDocElement
import com.app.ehealthai.models.responses.DoctorData
import com.app.ehealthai.models.responses.GetDocFavMainDbRes
import com.app.ehealthai.models.responses.GetDoctorsResponse
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.LocationRestriction
import com.google.android.libraries.places.api.model.RectangularBounds
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import devs.mulham.horizontalcalendar.HorizontalCalendar
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is its own map-ready callback, marker-click listener and connection callback for
 * the GoogleApiClient built in EnableGPSAutoMatically. Only onMapReady does real work:
 * onMarkerClick returns false and the three connection callbacks are empty.
 */
class FindDoctorNewSearchActivity : AppCompatActivity(), OnMapReadyCallback,
    GoogleMap.OnMarkerClickListener, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {
    var mGoogleApiClient: GoogleApiClient? = null
    private lateinit var mLayout: SlidingUpPanelLayout
    /**
     * Assigned anew each time a location is fetched, from the near-me click or the permission
     * result, just before use; reading it before either has happened throws because it is
     * lateinit.
     */
    internal lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var mMap: GoogleMap
    /**
     * Set only when a non-null location arrives, and read right after being set to look up the
     * address.
     */
    internal lateinit var lastLocation: Location
    /**
     * Coordinates of the place suggestion last picked in searchloctext; the text watcher resets it
     * to null on any edit.
     */
    var start: LatLng? = null
    /**
     * Starts from the intent's "speciality" extra and is rewritten on every search. FindDoctors
     * sends speciality.toString(), so a null value goes to the server as the text "null", not as
     * an empty string.
     */
    var speciality: String? = null
    var docdata: List<DoctorData>? = null
    /**
     * Rows shown in the list. FindDoctors appends to it across Load More pages and clears it on a
     * first page, while FindAMDoctors and FindFreeDoctors clear and refill it on each response.
     */
    var nearbydocList: ArrayList<NearbyDocElement> = ArrayList()
    /**
     * Search centre as text, "0.0" until a device location or a place suggestion replaces it; it
     * is passed to search_doctors unchanged.
     */
    var latplace = "0.0"
    var lngplace = "0.0"
    /**
     * Selected day as yyyy-MM-dd; onCreate sets it to today, so a search can run before any
     * calendar tap, and the search handler refuses to run while it is empty.
     */
    var aptdate = ""
    /**
     * "online" for Video Visit or "walkin" for Walk-In Visit; the free and category searches force
     * "online", which also blanks each row's distance.
     */
    var aptype = ""
    /**
     * Together with speciality and customstring, this holds the term the server matches on; after
     * a validated search one of the four holds the search text and the others are empty.
     */
    var sdoctorname = ""
    var sfacilityname = ""
    var customstring = ""
    /**
     * Search mode flags set by sfspinner. They start in speciality mode, and after any pick of a
     * known label exactly one of the three is true; they choose the validation message when the
     * field is empty.
     */
    var sn = true
    var dn = false
    var fn = false
    /**
     * "yes" when the launching intent asks for free video visits; it switches onCreate and the
     * date listener to FindFreeDoctors and is forwarded to the server and the adapter.
     */
    var free = ""
    /**
     * lms and lme are the start and end offsets of the page requested, ten apart. A fresh search
     * resets them to 0 and 10; two Load More clicks move them to 20 and 30.
     */
    var lms = 0
    var lme = 10
    var listll: LinearLayout? = null
    var tolast = false
    /**
     * True only between a Load More click and the search handler it triggers; it tells that
     * handler to keep the rows and the page window instead of resetting them.
     */
    var loadmorebuttonclicked = false
    /**
     * Footer under the list, added by FindDoctors only when a page came back full.
     */
    var btnLoadMore: Button? = null
    var mAdapter: PlaceAutoCompleteAdapter? = null
    var lv: ListView? = null
    var BOUNDS_JAMAICA =
        LatLngBounds(LatLng(-57.965341647205726, 144.9987719580531), LatLng(72.77492067739843, -9.998857788741589))
    var firsttime = true
    /**
     * DoctorData records behind the rows of nearbydocList, kept in the same order, so the adapter
     * can pair row i with record i.
     */
    var prevlistdata: MutableList<DoctorData>? = ArrayList()
    /**
     * Whether the map fragment's view is currently shown; the c4map toggle and an info-window
     * click keep it in step with the icon.
     */
    var mapvisible = false
    /**
     * Whether the location text field is open; tvloc and tvlocdi toggle it, and onActivityResult
     * refills the field only while it is open.
     */
    var locedvisible = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_doctor_new)
        // For doctortype "3" the search box hint also lists hakeems and facilities.
        if (HomeActivity.doctortype.equals("3")) {
            findViewById<AutoCompleteTextView>(R.id.searchspec).setHint("Speciality,Hakeem,Facility...")
        }
        lv = findViewById<ListView>(R.id.list)
        // Built in code rather than inflated, so it exists before any layout holds it and can be
        // added to or removed from the list as a footer.
        btnLoadMore = Button(this)
        btnLoadMore!!.text = "Load More"
        // Asks for the next page of ten, which the search appends to the list.
        btnLoadMore!!.setOnClickListener {
            // Shifts the window by one page, e.g. 0..10 becomes 10..20, before the search handler
            // reads it.
            lms = lme
            lme += 10
            loadmorebuttonclicked = true
            // The flag set above makes the search handler keep the current rows, and FindDoctors
            // appends the new page after them.
            findViewById<ImageView>(R.id.searchdoc).performClick()
        }
        findViewById<TextView>(R.id.tvloc).isSelected = true
        val mThread: Thread = Thread(Runnable { })
        mThread.start()
        // The calendar spans from today to ten years ahead, so no past day can be picked.
        val startDate = Calendar.getInstance()
        startDate.add(Calendar.DATE, 0)
        val endDate = Calendar.getInstance()
        endDate.add(Calendar.YEAR, 10)
        val selectedDate = Calendar.getInstance()
        // Each calendar cell shows the short weekday in the middle and the day of the month at the
        // bottom; the top text is hidden.
        val horizontalCalendar: HorizontalCalendar? = HorizontalCalendar.Builder(this, R.id.calendarView)
            .range(startDate, endDate)
            .defaultSelectedDate(selectedDate)
            .configure()
            .formatMiddleText("EEE")
            .formatBottomText("dd")
            .showTopText(false)
            .showBottomText(true)
            .end()
            .build()
        // A tap shows the day as day, short month name and year, and stores the same day in
        // yyyy-MM-dd form for the API.
        horizontalCalendar?.calendarListener = object : HorizontalCalendarListener() {
            override fun onDateSelected(date: Calendar?, position: Int) {
                val selectedDateStr = DateFormat.format("dd,MMM,yyyy", date)
                Log.i("onDateSelected", "$selectedDateStr - Position = $position" + "1")
                findViewById<TextView>(R.id.selecteddate).text = selectedDateStr.toString()
                aptdate = DateFormat.format("yyyy-MM-dd", date).toString()
                // In free mode the free search is rerun for the new day. Otherwise a fresh search
                // from page one runs, which only shows a field error if the search box is still
                // empty.
                if (free.equals("yes")) {
                    FindFreeDoctors()
                } else {
                    tolast = false
                    loadmorebuttonclicked = false
                    findViewById<ImageView>(R.id.searchdoc).performClick()
                }
            }
        }
        // Initialises the Maps SDK so that BitmapDescriptorFactory and CameraUpdateFactory can be
        // used for the markers.
        MapsInitializer.initialize(this)
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        // The map arrives later through onMapReady; until then mMap is unset and every map call in
        // the searches is wrapped in a try block.
        mapFragment.getMapAsync(this)
        // The map starts hidden and is shown only through the c4map toggle.
        mapFragment.view!!.visibility = View.GONE
        listll = findViewById<LinearLayout>(R.id.listlayout)
        // Opening the location field fills it with the address saved under "lastsavedaddress",
        // which a place suggestion pick stores; tapping again closes it.
        findViewById<TextView>(R.id.tvloc).setOnClickListener {
            if (!locedvisible) {
                findViewById<AutoCompleteTextView>(R.id.searchloctext).visibility = View.VISIBLE
                findViewById<AutoCompleteTextView>(R.id.searchloctext).setText(
                    SharedPrefs.getString(
                        this@FindDoctorNewSearchActivity,
                        "lastsavedaddress"
                    )
                )
                locedvisible = true
            } else {
                findViewById<AutoCompleteTextView>(R.id.searchloctext).visibility = View.GONE
                locedvisible = false

            }
        }

        // Same toggle as tvloc, but it leaves the field's current text as it is.
        findViewById<ImageView>(R.id.tvlocdi).setOnClickListener {
            if (!locedvisible) {
                findViewById<AutoCompleteTextView>(R.id.searchloctext).visibility = View.VISIBLE
                locedvisible = true
            } else {
                findViewById<AutoCompleteTextView>(R.id.searchloctext).visibility = View.GONE
                locedvisible = false
            }
        }
        // The near-me icon uses the last known device location when fine location is granted;
        // otherwise it asks for the permission.
        findViewById<ImageView>(R.id.nearme).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (ContextCompat.checkSelfPermission(
                            this@FindDoctorNewSearchActivity,
                            android.Manifest.permission.ACCESS_FINE_LOCATION
                        )
                        == PackageManager.PERMISSION_GRANTED
                    ) {
                        fusedLocationClient = LocationServices.getFusedLocationProviderClient(
                            this@FindDoctorNewSearchActivity
                        )
                        // The last known location can be null, for example right after location is
                        // turned on; then this listener does nothing and the coordinates stay as
                        // they were.
                        fusedLocationClient.lastLocation.addOnSuccessListener(
                            this@FindDoctorNewSearchActivity, object : OnSuccessListener<Location?> {
                                override fun onSuccess(location: Location?) {
                                    if (location != null) {
                                        lastLocation = location
                                        // The device coordinates become the search centre for the
                                        // next FindDoctors call.
                                        latplace = location.latitude.toString()
                                        lngplace = location.longitude.toString()
                                        findViewById<TextView>(R.id.tvloc).text =
                                            "location services are turned on"
                                        // The geocoded address is stored under
                                        // "savedlocaladdress", a different key from the
                                        // "lastsavedaddress" used by place picks, and is shown in
                                        // the location field.
                                        val addre: String =
                                            getAddress(lastLocation.latitude, lastLocation.longitude)
                                        SharedPrefs.save(
                                            this@FindDoctorNewSearchActivity,
                                            "savedlocaladdress",
                                            addre
                                        )
                                        findViewById<AutoCompleteTextView>(com.app.ehealthai.patient.R.id.searchloctext).setText(
                                            SharedPrefs.getString(
                                                this@FindDoctorNewSearchActivity, "savedlocaladdress"
                                            )
                                        )
                                        findViewById<AutoCompleteTextView>(com.app.ehealthai.patient.R.id.searchloctext).requestFocus()
                                        // The keyboard is hidden after focus moves to the field,
                                        // so focusing it does not leave the keyboard open.
                                        hideKeyboard(
                                            this@FindDoctorNewSearchActivity
                                        )
                                    }
                                }
                            })
                    } else {
                        // Without the fine location permission, it is asked for (answered in
                        // onRequestPermissionsResult) and the device location settings are checked.
                        ActivityCompat.requestPermissions(
                            this@FindDoctorNewSearchActivity,
                            arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                            LOCATION_PERMISSION_REQUEST_CODE
                        )
                        // The device location settings are checked right away, before the
                        // permission answer arrives, so the settings dialog and the permission
                        // dialog can both appear.
                        EnableGPSAutoMatically()
                        findViewById<TextView>(R.id.tvloc).text = "Get your location to find a doctor near you"
                    }
                }
            }

        )

        // Switches between showing the map above the list and hiding it, and swaps the toggle icon
        // to match.
        findViewById<LinearLayout>(R.id.c4map).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!mapvisible) {
                    findViewById<ImageView>(R.id.c4maptoggle).setImageResource(R.drawable.mapon)
                    mapvisible = true
                    mapFragment.view!!.visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.c4maptoggle).setImageResource(R.drawable.mapoff)
                    mapvisible = false
                    mapFragment.view!!.visibility = View.GONE
                }
            }

        })
        // Reading and writing back the same year, month and day leaves cal at the current moment;
        // the two formats then give today's label and today's yyyy-MM-dd for aptdate.
        val cal = Calendar.getInstance()
        val year = cal[Calendar.YEAR]
        val month = cal[Calendar.MONTH]
        val day = cal[Calendar.DAY_OF_MONTH]
        cal[Calendar.YEAR] = year
        cal[Calendar.MONTH] = month
        cal[Calendar.DAY_OF_MONTH] = day
        // Locale.US keeps the month names in English whatever the device language is.
        val sdf = SimpleDateFormat("dd,MMM,yyyy", Locale.US)
        val output = sdf.format(cal.time)
        findViewById<TextView>(R.id.selecteddate).text = output
        val sdf2 = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val output2 = sdf2.format(cal.time)
        aptdate = output2
        // Tapping c4 moves the calendar selection back to today.
        findViewById<LinearLayout>(R.id.c4).setOnClickListener {
            horizontalCalendar!!.selectDate(cal, true)
        }
        val userData = SharedPrefs.getUserData(this)
        // The favourite doctors load in the background into the companion favdocList; the !!
        // throws if no user data is saved.
        getfavdoctors(userData!!.id.toString())
        speciality = intent.getStringExtra("speciality")
        // The launching intent must carry "free"; without it the !! throws and the activity fails
        // to start.
        free = intent.getStringExtra("free")!!
        // Free mode hides the c2 group, shows the group-free section, retitles the screen, locks
        // the visit type and runs the free search at once.
        if (free.equals("yes")) {
            findViewById<LinearLayout>(R.id.c2).visibility = View.GONE
            findViewById<TextView>(R.id.groupfreetext).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.groupfree).visibility = View.VISIBLE
            findViewById<TextView>(R.id.toolbartitle).text = "Free Video Visit"
            findViewById<Spinner>(R.id.aptypespinner).isEnabled = false
            // The group-free button opens AppsUKWebViewActivity with free set to "yes" and empty
            // speciality and ss extras.
            findViewById<Button>(R.id.groupfreeappsuk).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val appsukint: Intent = Intent(this@FindDoctorNewSearchActivity, AppsUKWebViewActivity::class.java)
                    appsukint.putExtra("speciality", "")
                    appsukint.putExtra("free", "yes")
                    appsukint.putExtra("ss", "")
                    startActivity(appsukint)
                }

            })
            FindFreeDoctors()
        }
        val aptypespinner = findViewById<Spinner>(R.id.aptypespinner)
        // Maps the visit type label to the API value; any other label leaves aptype unchanged.
        aptypespinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                if (findViewById<Spinner>(R.id.aptypespinner).selectedItem.toString().equals("Video Visit")) {
                    aptype = "online"
                } else if (findViewById<Spinner>(R.id.aptypespinner).selectedItem.toString().equals("Walk-In Visit")) {
                    aptype = "walkin"
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
        val sfspinner = findViewById<Spinner>(R.id.sfspinner)
        // Choosing a mode clears the search box, sets its hint and makes the matching flag the
        // only true one.
        sfspinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                if (findViewById<Spinner>(R.id.sfspinner).selectedItem.toString().equals("Doctor")) {
                    findViewById<AutoCompleteTextView>(R.id.searchspec).hint = "Doctor Name"
                    findViewById<AutoCompleteTextView>(R.id.searchspec).setText("")
                    dn = true
                    sn = false
                    fn = false
                } else if (findViewById<Spinner>(R.id.sfspinner).selectedItem.toString().equals("Facility")) {
                    findViewById<AutoCompleteTextView>(R.id.searchspec).hint = "Facility Name"
                    findViewById<AutoCompleteTextView>(R.id.searchspec).setText("")
                    dn = false
                    sn = false
                    fn = true
                } else if (findViewById<Spinner>(R.id.sfspinner).selectedItem.toString().equals("Speciality")) {
                    findViewById<AutoCompleteTextView>(R.id.searchspec).hint = "Speciality"
                    findViewById<AutoCompleteTextView>(R.id.searchspec).setText("")
                    dn = false
                    sn = true
                    fn = false
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
        // Runs one search. It resets the rows and the page window unless Load More started it,
        // then validates the input and builds the search terms.
        findViewById<ImageView>(R.id.searchdoc).setOnClickListener {
            if (!loadmorebuttonclicked) {
                prevlistdata!!.clear()
                nearbydocList.clear()
                lms = 0
                lme = 10
                tolast = false
            }
            // The flag is consumed here, so only the click that Load More triggers continues the
            // list.
            loadmorebuttonclicked = false
            findViewById<AutoCompleteTextView>(R.id.searchloctext).visibility = View.GONE
            locedvisible = false

            // HomeActivity.allMap gives the category of the exact text typed. Text with no entry
            // fails the !!, the exception is caught, and mapListType stays empty.
            var mapListType = ""
            try {
                mapListType = HomeActivity.allMap.get(findViewById<AutoCompleteTextView>(R.id.searchspec).text.toString())!!
            } catch (e: Exception) {
            }
            // An empty search box stops the search with an error on the field, worded for the
            // active mode; an empty date stops it with a toast.
            if (findViewById<AutoCompleteTextView>(R.id.searchspec).text.toString()
                    .equals("") && sn == true
            ) {
                findViewById<AutoCompleteTextView>(R.id.searchspec).error = "This field is required"
            } else if (findViewById<AutoCompleteTextView>(R.id.searchspec).text.toString()
                    .equals("") && dn == true
            ) {
                findViewById<AutoCompleteTextView>(R.id.searchspec).error = "Doctor Name must be entered"
            } else if (findViewById<AutoCompleteTextView>(R.id.searchspec).text.toString()
                    .equals("") && fn == true
            ) {
                findViewById<AutoCompleteTextView>(R.id.searchspec).error = "Facility Name must be entered"
            } else if (aptdate.equals("")) {
                toast(this@FindDoctorNewSearchActivity, "Date must be selected")
            } else {
                findViewById<ProgressBar>(R.id.find_progress_fd).visibility = View.VISIBLE
                // The visit type is read again from the spinner, so the value sent matches what is
                // on screen at search time.
                if (findViewById<Spinner>(R.id.aptypespinner).selectedItem.toString().equals("Video Visit")) {
                    aptype = "online"
                } else if (findViewById<Spinner>(R.id.aptypespinner).selectedItem.toString().equals("Walk-In Visit")) {
                    aptype = "walkin"
                }
                if (sn == true) {
                    speciality = findViewById<AutoCompleteTextView>(R.id.searchspec).text.toString()
                    sdoctorname = ""
                    sfacilityname = ""
                    customstring = ""
                } else if (dn == true) {
                    sdoctorname = findViewById<AutoCompleteTextView>(R.id.searchspec).text.toString()
                    speciality = ""
                    sfacilityname = ""
                    customstring = ""
                } else if (fn == true) {
                    sfacilityname = findViewById<AutoCompleteTextView>(R.id.searchspec).text.toString()
                    sdoctorname = ""
                    speciality = ""
                    customstring = ""
                }
                // Every branch of this chain sets all four terms, so the terms sent depend only on
                // mapListType. For example, text listed as "facility" becomes sfacilityname, and
                // text with no entry is sent as customstring with the other three empty.
                if (mapListType.equals("specility")) {
                    speciality = findViewById<AutoCompleteTextView>(R.id.searchspec).text.toString()
                    sdoctorname = ""
                    sfacilityname = ""
                    customstring = ""
                } else if (mapListType.equals("doctor")) {
                    sdoctorname = findViewById<AutoCompleteTextView>(R.id.searchspec).text.toString()
                    speciality = ""
                    sfacilityname = ""
                    customstring = ""
                } else if (mapListType.equals("facility")) {
                    sfacilityname = findViewById<AutoCompleteTextView>(R.id.searchspec).text.toString()
                    sdoctorname = ""
                    speciality = ""
                    customstring = ""
                } else {
                    sfacilityname = ""
                    sdoctorname = ""
                    speciality = ""
                    customstring = findViewById<AutoCompleteTextView>(R.id.searchspec).text.toString()
                }
                try {
                    // The footer is removed before the request and added back by FindDoctors only
                    // if the new page is full; the catch covers the case of removing it from a
                    // list that lacks it.
                    lv!!.removeFooterView(btnLoadMore)
                } catch (e: Exception) {
                }
                // The search sends a fixed radius of "100" and empty country and city; the
                // speciality is read by FindDoctors from the field rather than passed.
                FindDoctors(latplace, lngplace, "100", "", "", sdoctorname, aptdate, aptype, sfacilityname, customstring)
            }
        }
        findViewById<ImageView>(R.id.map_back_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@FindDoctorNewSearchActivity.onBackPressed()
            }

        })
        // Places must be initialised before createClient below can return a client.
        Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY");

        val client =
            Places.createClient(this)
        // The suggestion adapter queries places through this client, with no location restriction
        // because getBounds returns null.
        mAdapter = PlaceAutoCompleteAdapter(
            this, R.layout.simple_list_item,
            client, getLocationRestriction(), null
        )
        val searchloctext = findViewById<AutoCompleteTextView>(com.app.ehealthai.patient.R.id.searchloctext)
        searchloctext.setAdapter(mAdapter)
        searchloctext.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View, i: Int, l: Long) {
                // The picked row's tag must hold a LatLng, or the cast throws; its coordinates
                // become the search centre.
                start = view.tag as LatLng
                latplace = start!!.latitude.toString()
                lngplace = start!!.longitude.toString()
                val addre = getAddress(start!!.latitude, start!!.longitude)
                // The address is stored under "lastsavedaddress" and shown. Setting the text fires
                // the watcher below, which resets start to null, while latplace and lngplace keep
                // the picked coordinates.
                SharedPrefs.save(this@FindDoctorNewSearchActivity, "lastsavedaddress", addre)
                searchloctext.setText(SharedPrefs.getString(this@FindDoctorNewSearchActivity, "lastsavedaddress"))
                hideKeyboard(
                    this@FindDoctorNewSearchActivity
                )
            }
        }
        searchloctext.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, startNum: Int, before: Int, count: Int) {
                // Any edit drops the picked place, because the typed text no longer matches it;
                // the last coordinates stay in latplace and lngplace.
                if (start != null) {
                    start = null
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Each edit sends the whole text to the suggestion adapter's filter for a new set
                // of places.
                mAdapter!!.filter.filter(s)
            }
        })
        // Search suggestions come from HomeActivity.alldataList, the same strings whose categories
        // allMap gives at search time.
        val adapter = ArrayAdapter<String>(this, R.layout.customelistitem, HomeActivity.alldataList)
        findViewById<AutoCompleteTextView>(R.id.searchspec).setAdapter(adapter)
        findViewById<AutoCompleteTextView>(R.id.searchspec).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                adapter.filter.filter(s)
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        // An "ss" extra pre-fills the search box and runs a fresh search at once.
        if (intent.getStringExtra("ss") != null && !intent.getStringExtra("ss").equals("")) {
            findViewById<AutoCompleteTextView>(R.id.searchspec).setText(intent.getStringExtra("ss"))
            tolast = false
            loadmorebuttonclicked = false
            findViewById<ImageView>(R.id.searchdoc).performClick()
        }
        // For any doctortype other than "1" the title is set from the type ("3", "5", "2" or "4",
        // with other values keeping the layout's title), and the category search runs.
        if (!HomeActivity.doctortype.equals("1")) {
            if (HomeActivity.doctortype.equals("3")) {
                findViewById<TextView>(R.id.toolbartitle).text = "Hikmat"
            } else if (HomeActivity.doctortype.equals("5")) {
                findViewById<TextView>(R.id.toolbartitle).text = "Hijama"
            } else if (HomeActivity.doctortype.equals("2")) {
                findViewById<TextView>(R.id.toolbartitle).text = "Homeopathy"
            } else if (HomeActivity.doctortype.equals("4")) {
                findViewById<TextView>(R.id.toolbartitle).text = "Acupanture"
            }
            FindAMDoctors()
        }
    }

    /**
     * Fetches the doctors for HomeActivity.doctortype as online visits and rebuilds the list and
     * the map from the response, with no paging and no date. doclist begins as a copy of the
     * response, and each doctor without slots is removed from it, so it stays aligned index by
     * index with nearbydocList for the adapter.
     */
    fun FindAMDoctors() {
        findViewById<ProgressBar>(R.id.find_progress_fd).visibility = View.VISIBLE
        val userData = SharedPrefs.getUserData(this)
        val sessionid = SharedPrefs.getString(this, "sessionid")
        aptype = "online"
        val email = userData!!.email.toString()
        val mAPIService = ApiUtils.getAPIService(this)
        mAPIService.search_free_category(
            sessionid!!,
            email,
            "PATIENT",
            HomeActivity.doctortype
        ).enqueue(object : Callback<GetDoctorsResponse?> {
            override fun onResponse(
                call: Call<GetDoctorsResponse?>,
                response: Response<GetDoctorsResponse?>
            ) {
                hideKeyboard(this@FindDoctorNewSearchActivity)
                findViewById<ProgressBar>(R.id.find_progress_fd).visibility = View.GONE
                val lv = findViewById<ListView>(R.id.list)
                val emView = findViewById<LinearLayout>(R.id.emView)
                try {
                    val doclist: MutableList<DoctorData>
                    // Only a successful HTTP response whose body reports success is used; any
                    // other response shows the not-found background if there is an error body,
                    // then returns.
                    if (response.isSuccessful && response.body() != null && response.body()!!.success == true) {
                        doclist = response.body()!!.data!!.toMutableList()
                        // An empty data list shows the not-found view here, but the loop below
                        // still runs and reaches the same result through the size check.
                        if (response.body()!!.data!!.size < 1) {
                            emView.visibility = View.VISIBLE
                            if (listll != null) listll!!.setBackgroundResource(R.drawable.freedocnotfound)
                            if (listll != null) listll!!.scaleY = 0.8f
                            lv.visibility = View.GONE
                        } else {
                            emView.visibility = View.GONE
                            if (listll != null) listll!!.setBackgroundResource(0)
                            if (listll != null) listll!!.scaleY = 1f
                            lv.visibility = View.VISIBLE
                        }
                    } else {
                        if (response.errorBody() != null) {
                            // An error body that is not JSON throws here, and the outer catch then
                            // leads to the not-found view further down.
                            val jObjError = JSONObject(response.errorBody()!!.string())
                            emView.visibility = View.VISIBLE
                            if (listll != null) listll!!.setBackgroundResource(R.drawable.freedocnotfound)
                            if (listll != null) listll!!.scaleY = 0.8f
                            lv.visibility = View.GONE
                        }
                        return
                    }
                    try {
                        // Clearing fails while the map is not ready yet; the exception is caught
                        // so the list can still be built.
                        mMap.clear()
                    } catch (e: Exception) {
                    }
                    // x walks the data list in step with doc, so data[x] below is the same doctor
                    // as doc.
                    var x = 0
                    nearbydocList.clear()
                    for (doc in response.body()!!.data!!) {
                        val docdetail = NearbyDocElement()
                        docdetail.about = doc.about
                        docdetail.id = doc.id
                        docdetail.pc_lat = doc.pc_lat
                        docdetail.pc_lng = doc.pc_lng
                        // Online visits have no meaningful distance, so the row shows none.
                        if (aptype.equals("online")) {
                            docdetail.distance = ""
                        } else {
                            docdetail.distance = doc.distance
                        }
                        docdetail.fname = doc.fname
                        docdetail.lname = doc.lname
                        docdetail.degrees = doc.degrees
                        docdetail.experience = doc.experience
                        docdetail.gender = doc.gender
                        docdetail.phonecell = doc.phonecell
                        // Doctors without a specialty show their description as the type instead.
                        if (doc.specialty == null) {
                            docdetail.physician_type = doc.description
                        } else {
                            docdetail.physician_type = doc.specialty
                        }
                        docdetail.rating = doc.rating
                        docdetail.name = ""
                        docdetail.phone = ""
                        docdetail.street = ""
                        docdetail.city = doc.city
                        docdetail.state = ""
                        docdetail.pos_code = ""
                        docdetail.facility_name = doc.facility_name
                        docdetail.profile_image = doc.profile_image
                        docdetail.image_name = doc.image_name
                        docdetail.status = doc.status
                        docdetail.facility_id = doc.facility_id
                        docdetail.specialty_id = doc.specialty_id
                        // fee array
                        try {
                            docdetail.feeamount = doc.fee.get(0).fee_amount
                            docdetail.symbol = doc.fee.get(0).symbol
                        } catch (e: Exception) {
                            docdetail.feeamount = "0"
                            docdetail.symbol = "Rs"
                        }
                        // slots array
                        val opsarr = response.body()!!.data!![x].slots?.open_slots
                        // A doctor without open slots is left out of the rows and is also removed
                        // from doclist, so the two lists keep the same order and length.
                        if (opsarr.isNullOrEmpty() == true) {

                            // Do not add doctor as slots are not available
                            docdetail.interval = ""
                            docdetail.slotsc = ""
                            doclist.remove(doc)
                        } else {
                            // The slots become one comma-separated string, e.g. ["10:00", "10:30"]
                            // gives "10:00,10:30".
                            val text =
                                TextUtils.join(",", response.body()!!.data!![x].slots!!.open_slots)
                            docdetail.slotsc = text
                            docdetail.interval =
                                response.body()!!.data!![x].slots!!.interval
                            //  Finally add doctor to the list and map
                            nearbydocList.add(docdetail)
                            // A marker is added only when both coordinates are non-empty. A
                            // coordinate that is not a number makes Double.valueOf throw, which
                            // abandons the rest of the loop and ends in the not-found view.
                            if (!doc.pc_lat.equals("") && !doc.pc_lng.equals("")) {

                                mMap.addMarker(
                                    MarkerOptions().position(
                                        LatLng(
                                            java.lang.Double.valueOf(doc.pc_lat),
                                            java.lang.Double.valueOf(doc.pc_lng)
                                        )
                                    ).title("Name : " + doc.fname + " " + doc.lname)
                                        .snippet("Distance : " + doc.distance + " mi" + "\n" + "Details : " + doc.description + "\n" + doc.degrees + "\n")
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.mapnewicon))
                                )

                                // animate camera
                                mMap.animateCamera(
                                    CameraUpdateFactory.newLatLngZoom(
                                        LatLng(
                                            java.lang.Double.valueOf(doc.pc_lat),
                                            java.lang.Double.valueOf(doc.pc_lng)
                                        ), 16.0f
                                    )
                                )
                            }
                        }
                        x++
                    }
                    // check if list is empty to show no docs message
                    if (nearbydocList.size == 0) {
                        emView.visibility = View.VISIBLE
                        if (listll != null) listll!!.setBackgroundResource(R.drawable.freedocnotfound)
                        if (listll != null) listll!!.scaleY = 0.8f
                        lv.visibility = View.GONE
                        return
                    } else {
                        // set up the list
                        val adapter = NearByDocAdapter(
                            this@FindDoctorNewSearchActivity,
                            nearbydocList,
                            doclist,
                            aptype,
                            aptdate,
                            free
                        )
                        // The list itself ignores row clicks; it is given a no-op listener before
                        // its new adapter.
                        lv.onItemClickListener = object : AdapterView.OnItemClickListener {
                            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            }
                        }
                        lv.adapter = adapter
                        return
                    }
                } catch (e: java.lang.Exception) {
                }
                // Reached only after an exception in the block above; type "3" gets its own
                // not-found image.
                emView.visibility = View.VISIBLE
                if (HomeActivity.doctortype.equals("3")) {
                    if (listll != null) listll!!.setBackgroundResource(R.drawable.nohakeemfound)
                } else {
                    if (listll != null) listll!!.setBackgroundResource(R.drawable.freedocnotfound)
                }
                if (listll != null) listll!!.scaleY = 0.8f
                lv.visibility = View.GONE
            }

            // On a network failure the list is hidden, and the background depends on free mode and
            // doctortype.
            override fun onFailure(call: Call<GetDoctorsResponse?>, t: Throwable) {
                findViewById<ProgressBar>(R.id.find_progress_fd).visibility = View.GONE
                hideKeyboard(this@FindDoctorNewSearchActivity)
                val lv = findViewById<ListView>(R.id.list)
                val emView = findViewById<LinearLayout>(R.id.emView)
                emView.visibility = View.VISIBLE
                if (free.equals("yes")) {
                    if (listll != null) listll!!.setBackgroundResource(R.drawable.freedocnotfound)
                } else if (HomeActivity.doctortype.equals("3")) {
                    if (listll != null) listll!!.setBackgroundResource(R.drawable.nohakeemfound)
                } else {
                    if (listll != null) listll!!.setBackgroundResource(R.drawable.nodocfound)
                }
                if (listll != null) listll!!.scaleY = 0.8f
                lv.visibility = View.GONE
            }
        })
    }

    /**
     * getBounds always returns null, so the place suggestions have no location restriction.
     */
    private fun getLocationRestriction(): LocationRestriction? {
        return getBounds()
    }

    private fun getBounds(): RectangularBounds? {
        return null
    }

    /**
     * Sets up the map once available: zoom controls, the custom info window and
     * a click on an info window that searches for the marker's doctor.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap.uiSettings.isZoomControlsEnabled = true
        mMap.setInfoWindowAdapter(CustomInfoWindowForGoogleMap(this))

        // Clicking an info window puts the doctor's name from the marker title ("Name : first
        // last") into the search field. It then hides the map and runs a search for that name.
        mMap.setOnInfoWindowClickListener(object : GoogleMap.OnInfoWindowClickListener {
            override fun onInfoWindowClick(marker: Marker) {
                findViewById<AutoCompleteTextView>(R.id.searchspec).setText(marker.title?.removePrefix("Name : "))
                val mapFragment = supportFragmentManager
                    .findFragmentById(R.id.map) as SupportMapFragment
                // Asking for the map again makes onMapReady run once more and set the same options
                // and listeners on it.
                mapFragment.getMapAsync(this@FindDoctorNewSearchActivity)
                findViewById<ImageView>(R.id.c4maptoggle).setImageResource(R.drawable.mapoff)
                mapvisible = false
                mapFragment.view!!.visibility = View.GONE
                findViewById<ImageView>(R.id.searchdoc).performClick()
            }

        })
    }

    /**
     * Returning false lets the map keep its default marker handling of centring the marker and
     * opening its info window.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        return false
    }

    /**
     * One inflated view is shared by every marker and refilled each time. Because getInfoWindow
     * returns a view, the map uses it as the whole window frame.
     */
    class CustomInfoWindowForGoogleMap(var mContext: Context) : GoogleMap.InfoWindowAdapter {
        // Layout used for the custom info window
        var mWindow: View =
            (mContext as Activity).layoutInflater.inflate(R.layout.markerinfo, null)

        // Fills the info window with the marker's title and snippet
        private fun renderWindowText(marker: Marker, view: View) {
            val tvTitle = view.findViewById<TextView>(R.id.title)
            val tvSnippet = view.findViewById<TextView>(R.id.snippet)
            tvTitle.text = marker.title
            tvSnippet.text = marker.snippet
        }

        override fun getInfoContents(marker: Marker): View {
            renderWindowText(marker, mWindow)
            return mWindow
        }

        override fun getInfoWindow(marker: Marker): View? {
            renderWindowText(marker, mWindow)
            return mWindow
        }
    }

    /**
     * Runs the paged search. The speciality, the page window and the free flag come from fields
     * rather than arguments. Rows from this response are added after any earlier pages, unless lms
     * was 0 when it was sent.
     */
    fun FindDoctors(
        lat: String, lng: String, distance: String,
        country: String, city: String,
        doctorname: String, aptdate: String, aptype: String, facilityname: String, custom: String
    ) {
        findViewById<ProgressBar>(R.id.find_progress_fd).visibility = View.VISIBLE
        val userData = SharedPrefs.getUserData(this)
        val sessionid = SharedPrefs.getString(this, "sessionid")
        val email = userData!!.email.toString()
        val mAPIService = ApiUtils.getAPIService(this)
        // Captured when the request is sent, so a reply is treated as page one only if it was
        // asked for as page one, e.g. a Load More at lms 10 appends.
        val firstpage = lms == 0
        // A missing session id fails the !! before any request is sent.
        mAPIService.search_doctors(lat, lng, distance, speciality.toString(), country, city, doctorname, facilityname, aptype, aptdate, free, sessionid!!, email, "PATIENT", custom, lms.toString(), lme.toString(), HomeActivity.doctortype)
            .enqueue(object : Callback<GetDoctorsResponse?> {
                override fun onResponse(call: Call<GetDoctorsResponse?>, response: Response<GetDoctorsResponse?>) {
                    hideKeyboard(this@FindDoctorNewSearchActivity)
                    findViewById<ProgressBar>(R.id.find_progress_fd).visibility = View.GONE
                    val lv = findViewById<ListView>(R.id.list)
                    val emView = findViewById<LinearLayout>(R.id.emView)
                    try {
                        try {
                            mMap.clear()
                        } catch (e: Exception) {
                        }
                        // A fresh search's answer replaces what an earlier, overlapping one added.
                        if (firstpage) {
                            nearbydocList.clear()
                            prevlistdata!!.clear()
                            lv.removeFooterView(btnLoadMore)
                        }
                        // A missing body or data list throws here and ends in the not-found view,
                        // even when earlier pages are still in the lists.
                        for (doc in response.body()!!.data!!) {
                            val opsarr = doc.slots?.open_slots
                            // Skipped doctors go into neither list, so nearbydocList and
                            // prevlistdata grow together and stay aligned.
                            if (opsarr.isNullOrEmpty()) {
                                // Do not add doctor as slots are not available
                                continue
                            }
                            val docdetail = NearbyDocElement()
                            docdetail.about = doc.about
                            docdetail.id = doc.id
                            docdetail.pc_lat = doc.pc_lat
                            docdetail.pc_lng = doc.pc_lng
                            if (aptype.equals("online")) {
                                docdetail.distance = ""
                            } else {
                                docdetail.distance = doc.distance
                            }
                            docdetail.fname = doc.fname
                            docdetail.lname = doc.lname
                            docdetail.degrees = doc.degrees
                            docdetail.experience = doc.experience
                            docdetail.gender = doc.gender
                            docdetail.phonecell = doc.phonecell
                            if (doc.specialty == null) {
                                docdetail.physician_type = doc.description
                            } else {
                                docdetail.physician_type = doc.specialty
                            }
                            docdetail.rating = doc.rating
                            docdetail.name = ""
                            docdetail.phone = ""
                            docdetail.street = ""
                            docdetail.city = doc.city
                            docdetail.state = ""
                            docdetail.pos_code = ""
                            docdetail.facility_name = doc.facility_name
                            docdetail.profile_image = doc.profile_image
                            docdetail.image_name = doc.image_name
                            docdetail.status = doc.status
                            docdetail.facility_id = doc.facility_id
                            docdetail.specialty_id = doc.specialty_id
                            try {
                                docdetail.feeamount = doc.fee.get(0).fee_amount
                                docdetail.symbol = doc.fee.get(0).symbol
                            } catch (e: Exception) {
                                docdetail.feeamount = "0"
                                docdetail.symbol = "Rs"
                            }
                            // The open slots become one comma-separated string for the row.
                            docdetail.slotsc = TextUtils.join(",", opsarr)
                            docdetail.interval = doc.slots!!.interval
                            nearbydocList.add(docdetail)
                            prevlistdata!!.add(doc)
                            // Markers need both coordinates as text that parses as a number; the
                            // camera then jumps to each added doctor in turn.
                            if (!doc.pc_lat.equals("") && !doc.pc_lng.equals("")) {
                                mMap.addMarker(
                                    MarkerOptions().position(
                                        LatLng(
                                            java.lang.Double.valueOf(doc.pc_lat),
                                            java.lang.Double.valueOf(doc.pc_lng)
                                        )
                                    ).title("Name : " + doc.fname + " " + doc.lname)
                                        .snippet("Distance : " + doc.distance + " mi" + "\n" + "Details : " + doc.description + "\n" + doc.degrees + "\n")
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.mapnewicon))
                                )
                                mMap.animateCamera(
                                    CameraUpdateFactory.newLatLngZoom(
                                        LatLng(
                                            java.lang.Double.valueOf(doc.pc_lat),
                                            java.lang.Double.valueOf(doc.pc_lng)
                                        ), 16.0f
                                    )
                                )
                            }
                        }
                        // The list shows if any rows exist across all pages loaded so far. The
                        // footer check counts every doctor returned, including ones skipped for
                        // lack of slots: for lms 10 and lme 20, a reply of 10 adds the footer and
                        // one of 7 does not.
                        if (nearbydocList.size > 0) {
                            emView.visibility = View.GONE
                            if (listll != null) listll!!.setBackgroundResource(0)
                            if (listll != null) listll!!.scaleY = 1f
                            lv.visibility = View.VISIBLE
                            lv.adapter = NearByDocAdapter(
                                this@FindDoctorNewSearchActivity,
                                nearbydocList,
                                prevlistdata!!,
                                aptype,
                                aptdate,
                                free
                            )
                            // A full page may have more after it: the footer asks for the next one.
                            if (response.body()!!.data!!.size == lme - lms) lv.addFooterView(btnLoadMore)
                            return
                        }
                    } catch (e: Exception) {
                    }
                    // no doctors to show
                    emView.visibility = View.VISIBLE
                    if (HomeActivity.doctortype.equals("3")) {
                        if (listll != null) listll!!.setBackgroundResource(R.drawable.nohakeemfound)
                    } else {
                        if (listll != null) listll!!.setBackgroundResource(R.drawable.nodocfound)
                    }
                    if (listll != null) listll!!.scaleY = 0.8f
                    lv.visibility = View.GONE
                }

                // A failed call hides the list and shows a background chosen by free mode and
                // doctortype.
                override fun onFailure(call: Call<GetDoctorsResponse?>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.find_progress_fd).visibility = View.GONE
                    hideKeyboard(this@FindDoctorNewSearchActivity)
                    val lv = findViewById<ListView>(R.id.list)
                    val emView = findViewById<LinearLayout>(R.id.emView)
                    emView.visibility = View.VISIBLE
                    if (free.equals("yes")) {
                        if (listll != null) listll!!.setBackgroundResource(R.drawable.freedocnotfound)
                    } else if (HomeActivity.doctortype.equals("3")) {
                        if (listll != null) listll!!.setBackgroundResource(R.drawable.nohakeemfound)
                    } else {
                        if (listll != null) listll!!.setBackgroundResource(R.drawable.nodocfound)
                    }
                    if (listll != null) listll!!.scaleY = 0.8f
                    lv.visibility = View.GONE
                }
            })
    }

    /**
     * Builds and connects a GoogleApiClient, then asks the settings API whether a high-accuracy
     * request can be met. If the user must change settings, it starts the system dialog under code
     * 1000, answered in onActivityResult; other status codes do nothing.
     */
    fun EnableGPSAutoMatically() {
        val client = GoogleApiClient.Builder(this)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this).build()
        client.connect()
        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // A 30000 ms interval with 5000 ms as the fastest; the request is only described for the
        // settings check, and no updates are asked for.
        locationRequest.interval = 30 * 1000.toLong()
        locationRequest.fastestInterval = 5 * 1000.toLong()
        val builder1 = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        builder1.setAlwaysShow(true)
        val result: PendingResult<LocationSettingsResult> = LocationServices.SettingsApi.checkLocationSettings(client, builder1.build())
        result.setResultCallback(object : ResultCallback<LocationSettingsResult> {
            override fun onResult(result: LocationSettingsResult) {
                val status = result.status
                // Must match the code that onActivityResult checks, or the dialog's answer is
                // ignored.
                val REQUEST_TURN_DEVICE_LOCATION_ON = 1000
                when (status.statusCode) {
                    LocationSettingsStatusCodes.SUCCESS -> toast(
                        this@FindDoctorNewSearchActivity,
                        "Location Enabled"
                    )
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        toast(this@FindDoctorNewSearchActivity, "Please turn on location services.")
                        try {
                            // Show the dialog; the result arrives in onActivityResult().
                            status.startResolutionForResult(this@FindDoctorNewSearchActivity, REQUEST_TURN_DEVICE_LOCATION_ON)
                        } catch (e: IntentSender.SendIntentException) {
                            // Ignore the error.
                        }
                    }
                }
            }
        })
    }

    /**
     * Handles the answer to the location settings dialog started by EnableGPSAutoMatically.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                toast(this, "Location Enabled.")
                val handler = Handler()
                // After 5000 ms, and only if the location field is open, it shows the address
                // stored under "savedlocaladdress".
                handler.postDelayed({
                    if (locedvisible) {
                        findViewById<AutoCompleteTextView>(com.app.ehealthai.patient.R.id.searchloctext).setText(
                            SharedPrefs.getString(
                                this@FindDoctorNewSearchActivity, "savedlocaladdress"
                            )
                        )
                        findViewById<AutoCompleteTextView>(com.app.ehealthai.patient.R.id.searchloctext).visibility =
                            View.VISIBLE
                        locedvisible = true
                    }
                }, 5000)
            }
            // Declining the dialog leaves location off and says so in tvloc.
            if (resultCode == RESULT_CANCELED) {
                findViewById<TextView>(R.id.tvloc).text = "Location Services Disabled."
                toast(this, "Location Services Disabled.")
            }
        }
    }

    /**
     * Hides the soft keyboard for the window that the view is attached to.
     */
    fun hideKeyboard(context: Context, view: View) {
        val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun hideKeyboard(activity: Activity) {
        // With nothing focused, a new View stands in; it has no window token, so no keyboard is
        // hidden.
        hideKeyboard(activity, activity.currentFocus ?: View(activity))
    }

    /**
     * Left empty: the settings check runs through the PendingResult callback and does not wait for
     * a connection.
     */
    override fun onConnected(bundle: Bundle?) {}
    override fun onConnectionSuspended(i: Int) {}
    override fun onConnectionFailed(connectionResult: ConnectionResult) {}
    /**
     * getFromLocation asks for one result and runs on the calling thread. Without a network (an
     * I/O error) or with no address at that point, the address is empty.
     */
    internal fun getAddress(lat: Double, lng: Double): String {
        val geocoder = Geocoder(this)
        val list = try { geocoder.getFromLocation(lat, lng, 1) } catch (e: IOException) { null }
        return list?.firstOrNull()?.getAddressLine(0) ?: ""
    }

    /**
     * Answers the fine-location request made by the near-me icon. An empty result, as when the
     * request is cancelled, counts as a denial.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                toast(this, "Permission Denied")
            } else {
                toast(this, "Permission Granted")
                try {
                    // With the permission granted but both providers off, the settings dialog is
                    // offered instead of reading a location.
                    if (!isLocationEnabled(this)) {
                        toast(this, "Please turn on location services in order to use this module")
                        EnableGPSAutoMatically()
                    } else {
                        val handler: Handler = Handler()
                        // Waits 3000 ms before reading the last known location, then fills the
                        // coordinates, the saved address and the field as the near-me path does,
                        // and colours the text.
                        handler.postDelayed(Runnable {
                            findViewById<TextView>(com.app.ehealthai.patient.R.id.tvloc).text = "Fetching Location"
                            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this@FindDoctorNewSearchActivity)
                            fusedLocationClient.lastLocation
                                .addOnSuccessListener(this@FindDoctorNewSearchActivity) { location ->
                                    // Got last known location. In some rare situations this can be null.
                                    if (location != null) {
                                        lastLocation = location
                                        latplace = location.latitude.toString()
                                        lngplace = location.longitude.toString()
                                        findViewById<TextView>(R.id.tvloc).text = "location services are turned on"
                                        val addre = getAddress(lastLocation.latitude, lastLocation.longitude)
                                        SharedPrefs.save(this@FindDoctorNewSearchActivity, "savedlocaladdress", addre)
                                        findViewById<AutoCompleteTextView>(com.app.ehealthai.patient.R.id.searchloctext)
                                            .setText(SharedPrefs.getString(this@FindDoctorNewSearchActivity, "savedlocaladdress"))
                                        findViewById<AutoCompleteTextView>(com.app.ehealthai.patient.R.id.searchloctext).setTextColor(
                                            ContextCompat.getColor(this@FindDoctorNewSearchActivity, R.color.primaryColor)
                                        )
                                    }
                                }
                        }, 3000)

                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * True when either the GPS or the network provider is on.
     */
    fun isLocationEnabled(mContext: Context): Boolean {
        val locationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
    }

    /**
     * Fetches the patient's favourite doctors into the companion favdocList. The list is replaced
     * only by a successful response that has a body; null doctor ids are skipped, and failures
     * leave the previous list in place.
     */
    fun getfavdoctors(pid: String) {
        val userData = SharedPrefs.getUserData(this)
        val sessionid = SharedPrefs.getString(this, "sessionid")
        val email = userData!!.email.toString()
        val mAPIService = ApiUtils.getAPIService(this)
        mAPIService.getFavDoc(
            pid,
            sessionid!!, email, "PATIENT"
        )
            .enqueue(object : Callback<GetDocFavMainDbRes?> {
                override fun onResponse(call: Call<GetDocFavMainDbRes?>, response: Response<GetDocFavMainDbRes?>) {
                    try {
                        if (response.body() != null) {
                            if (response.isSuccessful) {
                                // Cleared only once the response is usable, so a bad response
                                // keeps the earlier favourites.
                                favdocList.clear()
                                if (response.body()!!.data != null) {
                                    for (x in response.body()!!.data!!) {
                                        val docid = x!!.docId
                                        if (docid != null) {
                                            favdocList.add(docid)
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e1: Exception) {
                    }
                }

                override fun onFailure(call: Call<GetDocFavMainDbRes?>, t: Throwable) {
                }
            })
    }

    /**
     * Same flow as FindAMDoctors, but it asks search_free for the selected date; the date listener
     * reruns it when the day changes in free mode.
     */
    fun FindFreeDoctors() {
        findViewById<ProgressBar>(R.id.find_progress_fd).visibility = View.VISIBLE
        val userData = SharedPrefs.getUserData(this)
        val sessionid = SharedPrefs.getString(this, "sessionid")
        aptype = "online"
        val email = userData!!.email.toString()
        val mAPIService = ApiUtils.getAPIService(this)
        mAPIService.search_free(
            sessionid!!,
            email,
            "PATIENT",
            aptdate
        )
            .enqueue(object : Callback<GetDoctorsResponse?> {
                override fun onResponse(call: Call<GetDoctorsResponse?>, response: Response<GetDoctorsResponse?>) {
                    hideKeyboard(this@FindDoctorNewSearchActivity)
                    findViewById<ProgressBar>(R.id.find_progress_fd).visibility = View.GONE
                    val lv = findViewById<ListView>(R.id.list)
                    val emView = findViewById<LinearLayout>(R.id.emView)
                    try {
                        // doclist starts as a copy of the response and loses each doctor without
                        // slots, so it lines up with nearbydocList for the adapter.
                        val doclist: MutableList<DoctorData>
                        if (response.isSuccessful && response.body() != null && response.body()!!.success == true) {
                            doclist = response.body()!!.data!!.toMutableList()
                            if (response.body()!!.data!!.size < 1) {
                                emView.visibility = View.VISIBLE
                                if (listll != null) listll!!.setBackgroundResource(R.drawable.freedocnotfound)
                                if (listll != null) listll!!.scaleY = 0.8f
                                lv.visibility = View.GONE
                            } else {
                                emView.visibility = View.GONE
                                if (listll != null) listll!!.setBackgroundResource(0)
                                if (listll != null) listll!!.scaleY = 1f
                                lv.visibility = View.VISIBLE
                            }
                        } else {
                            if (response.errorBody() != null) {
                                val jObjError = JSONObject(response.errorBody()!!.string())
                                emView.visibility = View.VISIBLE
                                if (listll != null) listll!!.setBackgroundResource(R.drawable.freedocnotfound)
                                if (listll != null) listll!!.scaleY = 0.8f
                                lv.visibility = View.GONE
                            }
                            return
                        }
                        // The map may not be ready yet; the failure is caught so the list still
                        // fills.
                        try {
                            mMap.clear()
                        } catch (e: Exception) {
                        }
                        var x = 0
                        nearbydocList.clear()
                        for (doc in response.body()!!.data!!) {
                            val docdetail = NearbyDocElement()
                            docdetail.about = doc.about
                            docdetail.id = doc.id
                            docdetail.pc_lat = doc.pc_lat
                            docdetail.pc_lng = doc.pc_lng
                            if (aptype.equals("online")) {
                                docdetail.distance = ""
                            } else {
                                docdetail.distance = doc.distance
                            }
                            docdetail.fname = doc.fname
                            docdetail.lname = doc.lname
                            docdetail.degrees = doc.degrees
                            docdetail.experience = doc.experience
                            docdetail.gender = doc.gender
                            docdetail.phonecell = doc.phonecell
                            if (doc.specialty == null) {
                                docdetail.physician_type = doc.description
                            } else {
                                docdetail.physician_type = doc.specialty
                            }
                            docdetail.rating = doc.rating
                            docdetail.name = ""
                            docdetail.phone = ""
                            docdetail.street = ""
                            docdetail.city = doc.city
                            docdetail.state = ""
                            docdetail.pos_code = ""
                            docdetail.facility_name = doc.facility_name
                            docdetail.profile_image = doc.profile_image
                            docdetail.image_name = doc.image_name
                            docdetail.status = doc.status
                            docdetail.facility_id = doc.facility_id
                            docdetail.specialty_id = doc.specialty_id
                            // fee array
                            try {
                                docdetail.feeamount = doc.fee.get(0).fee_amount
                                docdetail.symbol = doc.fee.get(0).symbol
                            } catch (e: Exception) {
                                docdetail.feeamount = "0"
                                docdetail.symbol = "Rs"
                            }
                            // slots array
                            val opsarr = response.body()!!.data!![x].slots?.open_slots
                            // Doctors with no open slots are removed from doclist and get no row
                            // or marker.
                            if (opsarr.isNullOrEmpty() == true) {

                                // Do not add doctor as slots are not available
                                docdetail.interval = ""
                                docdetail.slotsc = ""
                                doclist.remove(doc)
                            } else {
                                val text =
                                    TextUtils.join(",", response.body()!!.data!![x].slots!!.open_slots)
                                docdetail.slotsc = text
                                docdetail.interval =
                                    response.body()!!.data!![x].slots!!.interval
                                //  Finally add doctor to the list and map
                                nearbydocList.add(docdetail)
                                if (!doc.pc_lat.equals("") && !doc.pc_lng.equals("")) {

                                    mMap.addMarker(
                                        MarkerOptions().position(
                                            LatLng(
                                                java.lang.Double.valueOf(doc.pc_lat),
                                                java.lang.Double.valueOf(doc.pc_lng)
                                            )
                                        ).title("Name : " + doc.fname + " " + doc.lname)
                                            .snippet("Distance : " + doc.distance + " mi" + "\n" + "Details : " + doc.description + "\n" + doc.degrees + "\n")
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.mapnewicon))
                                    )
                                    // animate camera
                                    mMap.animateCamera(
                                        CameraUpdateFactory.newLatLngZoom(
                                            LatLng(
                                                java.lang.Double.valueOf(doc.pc_lat),
                                                java.lang.Double.valueOf(doc.pc_lng)
                                            ), 16.0f
                                        )
                                    )
                                }
                            }
                            x++
                        }
                        // check if list is empty to show no docs message
                        if (nearbydocList.size == 0) {
                            emView.visibility = View.VISIBLE
                            if (listll != null) listll!!.setBackgroundResource(R.drawable.freedocnotfound)
                            if (listll != null) listll!!.scaleY = 0.8f
                            lv.visibility = View.GONE
                            return
                        } else {
                            // set up the list
                            val adapter = NearByDocAdapter(
                                this@FindDoctorNewSearchActivity,
                                nearbydocList,
                                doclist,
                                aptype,
                                aptdate,
                                free
                            )
                            lv.onItemClickListener = object : AdapterView.OnItemClickListener {
                                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                }
                            }
                            lv.adapter = adapter
                            return
                        }
                    } catch (e: java.lang.Exception) {
                    }
                    // Reached only after an exception above; free mode always shows the free
                    // not-found image here.
                    emView.visibility = View.VISIBLE
                    if (listll != null) listll!!.setBackgroundResource(R.drawable.freedocnotfound)
                    if (listll != null) listll!!.scaleY = 0.8f
                    lv.visibility = View.GONE
                }

                override fun onFailure(call: Call<GetDoctorsResponse?>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.find_progress_fd).visibility = View.GONE
                    hideKeyboard(this@FindDoctorNewSearchActivity)
                    val lv = findViewById<ListView>(R.id.list)
                    val emView = findViewById<LinearLayout>(R.id.emView)
                    emView.visibility = View.VISIBLE
                    if (free.equals("yes")) {
                        if (listll != null) listll!!.setBackgroundResource(R.drawable.freedocnotfound)
                    } else if (HomeActivity.doctortype.equals("3")) {
                        if (listll != null) listll!!.setBackgroundResource(R.drawable.nohakeemfound)
                    } else {
                        if (listll != null) listll!!.setBackgroundResource(R.drawable.nodocfound)
                    }
                    if (listll != null) listll!!.scaleY = 0.8f
                    lv.visibility = View.GONE
                }
            })
    }

    /**
     * Companion members belong to the class, not to an instance, so favdocList keeps its contents
     * after this screen closes.
     */
    companion object {
        var favdocList: ArrayList<Int> = ArrayList()
        val openslotsList = ArrayList<String>()
        /**
         * Ties requestPermissions in the near-me handler to the check in
         * onRequestPermissionsResult.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1
    }
}
