/*
 * Shows a map and a sliding list of doctors near the patient, filtered by a speciality picked in a
 * spinner. onCreate starts three independent requests: the patient's favourite doctor ids into
 * FindDoctorNewSearchActivity.favdocList, the speciality titles for the spinner, and the map
 * itself. onMapReady checks fine-location permission, reads the last known location and calls
 * FindDoctors, which redraws the markers and the list. latplace, lngplace and speciality are
 * shared state: the location callbacks set the coordinates, and the spinner listener reuses them
 * with a new speciality. With no location, EnableGPSAutoMatically opens the system settings
 * dialog, and onActivityResult either retries after a delay or searches by fixed country and city.
 */
package com.app.ehealthai.ui.activities

import android.Manifest
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.app.ehealthai.R
import com.app.ehealthai.adapters.NearByDocAdapter
import com.app.ehealthai.models.NearbyDocElement
import com.app.ehealthai.models.SpecialitiesElement
import com.app.ehealthai.models.responses.GetDoctorsResponse
import com.app.ehealthai.models.responses.GetSpecialityResponse
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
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
import com.google.android.libraries.places.api.net.PlacesClient
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import kotlinx.android.synthetic.main.activity_find_doctor_map.*

import org.json.JSONObject

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.jvm.internal.Ref

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Receives the map through OnMapReadyCallback and the settings-check client's events through the
 * GoogleApiClient callbacks; those client callbacks, and the marker handler, do nothing here.
 */
class FindDoctorMapActivity : AppCompatActivity(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    companion object{
        /**
         * Matched in onRequestPermissionsResult to tell the fine-location prompt's answer from any
         * other permission result.
         */
        private val LOCATION_PERMISSION_REQUEST_CODE = 1
    }

    internal lateinit var mLayout: SlidingUpPanelLayout
    /**
     * Set only in onMapReady, so any read before the map callback throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mMap: GoogleMap
    private lateinit var lastLocation: Location
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    /**
     * Created in onMapReady only after permission is granted; the search box's afterTextChanged
     * dereferences it with !!.
     */
    var mAdapter: PlaceAutoCompleteAdapter? = null
    var start: LatLng? = null
    var speciality: String? = null
    var mGoogleApiClient: GoogleApiClient? = null
    var nearbydocList: ArrayList<NearbyDocElement> = ArrayList()

    /**
     * Hold the last fix as text and stay "0.0" until one arrives, so a spinner change before any
     * fix searches at 0.0, 0.0.
     */
    var latplace: String = "0.0"
    var lngplace: String = "0.0"

    var BOUNDS_JAMAICA = LatLngBounds(
            LatLng(-57.965341647205726, 144.9987719580531), LatLng(
            72.77492067739843, -9.998857788741589
    )
    )

    /**
     * Always returns null.
     */
    private fun getBounds(): RectangularBounds? {
        return null
    }
    /**
     * Passes getBounds() through, so the restriction handed to PlaceAutoCompleteAdapter in
     * onMapReady is null.
     */
    internal fun getLocationRestriction(): LocationRestriction? {
        return getBounds()
    }

    // Skips the selection the spinner reports when it is first set up
    var firsttime : Boolean = true

    /**
     * Loads favourites and specialities over the network, wires the spinner, sliding panel and
     * buttons, then asks for the map; the doctor search itself starts later from onMapReady.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_doctor_map)

        // The !! throws if no user is stored in SharedPrefs, so this screen requires a logged-in
        // patient.
        val userData = SharedPrefs.getUserData(this)!!
        getfavdoctors(userData.id.toString())

        // The progress bar stays visible until FindDoctors answers or the location lookup fails.
        findViewById<ProgressBar>(R.id.find_progress_fd).visibility = View.VISIBLE


        // The speciality chosen before this screen; if the extra is absent this stays null, and
        // FindDoctors then sends the text "null" via toString().
        speciality = intent.getStringExtra("speciality");

        sptext.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            // Ignores the first selection event it receives through firsttime; every later one
            // replaces speciality and runs a new search.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (firsttime)
                    firsttime = false
                else {
                    // Uses the selected title, the same text the intent extra is matched against
                    // when the spinner is filled.
                    speciality = sptext.selectedItem.toString()
                    // Searches within distance "100" around the stored coordinates, with country,
                    // city and doctor name left empty.
                    FindDoctors(latplace, lngplace, "100", "", "", "")
                }
            }
        }




        val session_key = SharedPrefs.getString(this, "sessionid")
        val uemail = userData.email.toString()

        // The session id must be stored, or the !! throws; the role is always sent as "PATIENT".
        val call = ApiUtils.getAPIService(this).getSpecialities(session_key!!, uemail, "PATIENT")
        call.enqueue(object : retrofit2.Callback<GetSpecialityResponse> {

            override fun onFailure(call: Call<GetSpecialityResponse>, t: Throwable) {
                toast(this@FindDoctorMapActivity, "Something went wrong")
            }

            override fun onResponse(call: Call<GetSpecialityResponse>, response: retrofit2.Response<GetSpecialityResponse>) {
                if (response.isSuccessful) {

                    // Builds a title list for the spinner, plus parallel lists of images and
                    // SpecialitiesElement objects from the same loop.
                    val hashmap = HashMap<String, String>()
                    val items = ArrayList<String>()
                    val items_image = ArrayList<String>()
                    val Specialities_list= ArrayList<SpecialitiesElement>()

                    // Both !! throw inside the callback if a successful response has no body or no
                    // data.
                    for (type in response.body()!!.data!!) {
                        items.add(type.title)
                        hashmap[type.title] = type.option_id

                        val newspecs = SpecialitiesElement()
                        newspecs.title = type.title
                        newspecs.speciality_image = type.specialty_image
                        items_image.add(type.specialty_image)
                        Specialities_list.add(newspecs)
                    }
                    sptext.setTitle("Select Item")
                    sptext.setPositiveButton("Close")
                    val adapter = ArrayAdapter(this@FindDoctorMapActivity, android.R.layout.simple_spinner_item, items)
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    sptext.adapter = adapter


                    // Selects the entry whose title equals the intent extra; if several match, the
                    // last one wins, and if none match, the spinner keeps its default item.
                    for (i in 0..sptext.adapter.count - 1) {
                        if (sptext.adapter.getItem(i) == speciality)
                            sptext.setSelection(i)
                    }



                } else {
                    toast(this@FindDoctorMapActivity, "Something went wrong!")
                }
            }
        })

        // Panel slide and state changes are ignored; only a tap on the faded area does anything.
        mLayout = findViewById(R.id.sliding_layout)
        mLayout.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View?, slideOffset: Float) {

            }

            override fun onPanelStateChanged(panel: View?, previousState: SlidingUpPanelLayout.PanelState?, newState: SlidingUpPanelLayout.PanelState?) {

            }
        })

        // Tapping the dimmed area behind an expanded panel collapses it.
        mLayout.setFadeOnClickListener(View.OnClickListener { mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED) })

        // getMapAsync delivers the map to onMapReady, which is where location and search start.
        MapsInitializer.initialize(this)
        val mapFragment = getSupportFragmentManager().findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this);
        // onMapReady reads fusedLocationClient, so it must be assigned before that callback runs.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        map_back_btn.setOnClickListener {
            onBackPressed()
        }
        advsearch.setOnClickListener(AdvanceSearchClickListener(this))
        // Finishes this screen before opening FindDoctorActivity, so going back from there does
        // not return to this map.
        change_loc.setOnClickListener {
            finish()
            startActivity(Intent(this, FindDoctorActivity::class.java))
        }

    }

    /**
     * Stores the map, ensures permission, then asynchronously reads the last location; the Places
     * search box is wired only when permission is already held.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap.uiSettings.isZoomControlsEnabled = true
        // Without fine location permission, setup stops here until the patient answers the prompt
        // (onRequestPermissionsResult goes on after a grant).
        if (ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    LOCATION_PERMISSION_REQUEST_CODE
            )
            return
        }
        // Shows the patient's position dot but hides the built-in button that recentres on it.
        mMap.isMyLocationEnabled = true
        mMap.uiSettings.isMyLocationButtonEnabled = false

        fusedLocationClient!!.lastLocation
                .addOnSuccessListener(this, object : OnSuccessListener<Location> {
                    // location is null when the provider has no cached fix, for example while
                    // location services are off.
                    override fun onSuccess(location: Location?) {

                        if (location != null) {

                            lastLocation = location
                            val currentLatLng = LatLng(location.latitude, location.longitude)
                            // Centres on the patient at zoom 12 and stores the coordinates, so
                            // later spinner searches reuse them.
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 12f))
                            val placelat = location.latitude.toString()
                            val placeLon = location.longitude.toString()
                            latplace = placelat
                            lngplace = placeLon
                            findViewById<ProgressBar>(R.id.find_progress_fd).visibility = View.VISIBLE
                            FindDoctors(placelat, placeLon, "100", "", "", "")

                        } else {


                            // Falls back to a fixed point at zoom 11 and shows the empty-state
                            // message instead of searching.
                            mMap.animateCamera(
                                    CameraUpdateFactory.newLatLngZoom(
                                            LatLng(java.lang.Double.parseDouble("33.738045"), java.lang.Double.parseDouble("73.084488")), 11f
                                    )
                            )
                            findViewById<ProgressBar>(R.id.find_progress_fd).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.emView).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.emtv).text = "Please turn on location services in order to use this module"

                            toast(this@FindDoctorMapActivity,"Please turn on location services in order to use this module")

                            // Any exception from the settings check is swallowed, and the message
                            // above stays on screen.
                            try {
                                EnableGPSAutoMatically()
                            } catch (e : Exception){

                            }

                        }
                    }
                })


        Places.initialize(applicationContext, "YOUR_PLACES_API_KEY")
        val placesClient = Places.createClient(this)
        mAdapter = PlaceAutoCompleteAdapter(this, R.layout.simple_list_item,
                placesClient,  getLocationRestriction() , null)

        // Typing filters mAdapter's predictions, and a tapped prediction is handled by
        // PlaceItemClickListener with the same PlacesClient.
        val searchloctext = findViewById<AutoCompleteTextView>(com.app.ehealthai.patient.R.id.searchloctext)

        searchloctext.setAdapter(mAdapter)

        // The client is handed over in a Ref.ObjectRef holder whose element is set to
        // placesClient.
        searchloctext.onItemClickListener = PlaceItemClickListener(this, Ref.ObjectRef<PlacesClient>().apply { element = placesClient })

        searchloctext.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Each edit reruns the adapter filter on the whole current text.
                mAdapter!!.filter.filter(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {

            }

            // Any typing resets start to null.
            override fun onTextChanged(s: CharSequence, startNum: Int, before: Int, count: Int) {
                if (start != null) {
                    start = null

                }

            }
        })

    }



    /**
     * Queries nearby doctors for a point and speciality, then rebuilds both views from the answer:
     * it clears the map and nearbydocList, copies each doctor into a NearbyDocElement, pins every
     * doctor that has coordinates and installs a new list adapter. Country, city and name are sent
     * as given, so callers pass empty strings when searching by coordinates.
     */
    fun FindDoctors(lat: String, lng: String, distance: String, country: String, city: String, doctorname: String) {
        Log.e("LAT ", lat)
        Log.e("LNG ", lng)
        Log.e("DISTANCE ", distance)
        Log.e("SPECIALITY ", speciality.toString())


        // Shown here as well, since the spinner listener calls this directly without setting the
        // progress bar first.
        findViewById<ProgressBar>(R.id.find_progress_fd).visibility = View.VISIBLE

        val userData = SharedPrefs.getUserData(this)


        val session_key = SharedPrefs.getString(this, "sessionid")
        val uemail = userData!!.email.toString()


        Log.e("Request Param ", lat + "&" + lng + "&" + distance + "&" + speciality.toString() + "&"
                + country + "&" + city + "&" + doctorname + "&" + uemail + "&" + "PATIENT")
        // The speciality goes through toString(), so a null speciality is sent as the text "null".
        ApiUtils.getAPIService(this).nearby_location(lat, lng, distance, speciality.toString(), country, city, doctorname, session_key!!, uemail, "PATIENT").enqueue(object : Callback<GetDoctorsResponse> {
            override fun onResponse(call: Call<GetDoctorsResponse>, response: Response<GetDoctorsResponse>) {
                // Hidden on every response before parsing, so an exception below still leaves the
                // bar hidden.
                findViewById<ProgressBar>(R.id.find_progress_fd).visibility = View.GONE
                try {
                    // A successful reply whose success flag is not true changes nothing on screen
                    // besides hiding the progress bar.
                    if (response.isSuccessful && response.body() != null) {
                        if (response.body()!!.success == true) {


                            val mDoctorsList = response.body()!!.data!!
                            val listView = findViewById<ListView>(R.id.list)
                            // An empty result still runs the steps below, so old markers and rows
                            // are cleared and the list shows nothing.
                            if (response.body()!!.data!!.size < 1) {
                                toast( this@FindDoctorMapActivity,"No Doctor found in this speciality and location. Please select another location.")
                                findViewById<LinearLayout>(R.id.emView).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.emtv).text = "No Doctor found in this speciality and location. Please select another location."
                            } else {
                                findViewById<LinearLayout>(R.id.emView).visibility = View.GONE
                            }
                            try {
                                // Removes every marker from the previous search; a failure here is
                                // ignored and the list is still rebuilt.
                                mMap.clear()
                            } catch (e: Exception) {
                            }
                            // Cleared before refilling, so the list holds only the latest
                            // response, in server order.
                            nearbydocList.clear()
                            for (doc in response.body()!!.data!!) {
                                Log.e("TAG", doc!!.fname)
                                var nbDoc = NearbyDocElement()
                                nbDoc.id = doc.id
                                nbDoc.pc_lat = doc.pc_lat
                                nbDoc.pc_lng = doc.pc_lng
                                nbDoc.distance = doc.distance
                                nbDoc.fname = doc.fname
                                nbDoc.lname = doc.lname
                                nbDoc.degrees = doc.degrees
                                nbDoc.experience = doc.experience
                                nbDoc.gender = doc.gender
                                nbDoc.phonecell = doc.phonecell
                                nbDoc.physician_type = doc.physician_type
                                nbDoc.rating = doc.rating
                                // Name, phone, street, state and postal code are always blank, and
                                // only city is taken from the response.
                                nbDoc.name = ""
                                nbDoc.phone = ""
                                nbDoc.street = ""
                                nbDoc.city = doc.city
                                nbDoc.state = ""
                                nbDoc.pos_code = ""
                                nbDoc.facility_name = doc.facility_name
                                nbDoc.profile_image = doc.profile_image
                                nbDoc.image_name = doc.image_name
                                nbDoc.status = doc.status

                                try {
                                    // Uses the first online fee entry; if that list is empty or
                                    // missing, the exception sets the fee to "0" with symbol "Rs".
                                    nbDoc.feeamount = doc.online_fee[0].fee_amount
                                    nbDoc.symbol = doc.online_fee[0].symbol
                                }catch (e : Exception)
                                {
                                    nbDoc.feeamount =  "0"
                                    nbDoc.symbol =  "Rs"
                                }

                                nearbydocList.add(nbDoc)
                                // Doctors with empty coordinates get a list row but no pin. A
                                // non-numeric coordinate makes parseDouble throw, which the outer
                                // catch turns into a toast: with doctors A, B and C where C has
                                // lat "abc", A and B get pins, but the list adapter is never set.
                                if (!doc.pc_lat.equals("") && !doc.pc_lng.equals("")) {
                                    mMap.addMarker(MarkerOptions().position(LatLng(java.lang.Double.parseDouble(doc.pc_lat),  java.lang.Double.parseDouble(doc.pc_lng)))
                                            .title("Name : "+doc.fname+" "+doc.lname)
                                            .snippet("Distance : "+doc.distance+" mi\n"
                                                    + "Details : "+doc.physician_type+ "\n" + doc.degrees + "\n" + doc.city)
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.mapmarker)))
                                            // Moves to each pin in turn at zoom 16, so the camera
                                            // ends on the last doctor that has coordinates.
                                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(  java.lang.Double.parseDouble(doc.pc_lat),  java.lang.Double.parseDouble(doc.pc_lng)), 16f))
                                }

                            }

                            // The adapter gets both the copied elements and the raw response list,
                            // together with today's date formatted as yyyy-MM-dd in Locale.US.
                            val adapter = NearByDocAdapter(this@FindDoctorMapActivity, nearbydocList, mDoctorsList,"walkin",SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()),"no")
                            listView?.onItemClickListener = NearbyDocItemClickListener()
                            listView?.adapter = adapter


                        }
                    } else {
                        // The error body is read as JSON with a "message" field; a body that is
                        // not JSON throws, and the outer catch shows its own toast.
                        if (response.errorBody() != null) {
                            val jObjError = JSONObject(response.errorBody()!!.string())
                            toast(this@FindDoctorMapActivity, "ERROR " + jObjError.getString("message"))
                        }
                    }
                } catch (e: Exception) {
                    toast(this@FindDoctorMapActivity, "No Doctor found, please try again." + e.toString())
                }
            }

            override fun onFailure(call: Call<GetDoctorsResponse>, t: Throwable) {
                findViewById<ProgressBar>(R.id.find_progress_fd).visibility = View.GONE
                toast(this@FindDoctorMapActivity, "Request Failed")
            }
        })


    }

    /**
     * Replaces the shared favourite id list in FindDoctorNewSearchActivity with the ids returned
     * for this patient id.
     */
    fun getfavdoctors(pid : String)
    {

        val session_key = SharedPrefs.getString(this, "sessionid")
        val uemail = SharedPrefs.getUserData(this)!!.email.toString()


        ApiUtils.getAPIService(this).getFavDoc(pid,session_key!!, uemail ,"PATIENT").enqueue(object : Callback<GetDoctorsResponse> {
            override fun onResponse(call: Call<GetDoctorsResponse>, response: Response<GetDoctorsResponse>) {
                  // Cleared before the success check, so a failed or error response leaves the
                  // list empty, while onFailure leaves the old ids in place.
                  FindDoctorNewSearchActivity.favdocList.clear()
                try {
                    if (response.isSuccessful && response.body() != null) {
                        if (response.body()!!.success == true) {

                            val mDoctorsList = response.body()!!.data!!
                            for (doc in mDoctorsList) {
                                // Stores only ids, and a doctor with a null id throws; the outer
                                // catch swallows that, leaving the ids added before it.
                                FindDoctorNewSearchActivity.favdocList.add(doc.id!!)
                            }
                        }
                    } else {
                        if (response.errorBody() != null) {
                            val jObjError = JSONObject(response.errorBody()!!.string())
                            toast(this@FindDoctorMapActivity, "" + jObjError.getString("message"))
                        }
                    }
                } catch (e: Exception) {
                 }
            }

            override fun onFailure(call: Call<GetDoctorsResponse>, t: Throwable) {
                toast(this@FindDoctorMapActivity, "Request Failed")
            }
        })
    }

    /**
     * Reruns onMapReady with the same map only when the first result is a grant; on a denial
     * nothing further runs here.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            onMapReady(mMap)
        }
    }

    /**
     * Returns false, so the map keeps its default marker handling.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        return false
    }

    /**
     * The GoogleApiClient callbacks do nothing; EnableGPSAutoMatically reads the settings result
     * from its own callback.
     */
    override fun onConnected(bundle: Bundle?) {

    }

    override fun onConnectionSuspended(cause: Int) {

    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {

    }



    /**
     * Builds a one-off client, asks whether current settings satisfy a high-accuracy request and,
     * if they do not, opens the system dialog under request code 1000. Status codes other than the
     * two handled below are ignored.
     */
    fun EnableGPSAutoMatically() {
        val googleApiClient = GoogleApiClient.Builder(this)
                .addApi(LocationServices.API).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build()
        googleApiClient.connect()
        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // An interval of 30000 ms, with 5000 ms as the fastest rate; these values are used only in
        // the settings check.
        locationRequest.interval = (30 * 1000).toLong()
        locationRequest.fastestInterval = (5 * 1000).toLong()
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        builder.setAlwaysShow(true)
        val result: PendingResult<LocationSettingsResult> = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
        result.setResultCallback(object : ResultCallback<LocationSettingsResult> {
            override fun onResult(result: LocationSettingsResult) {
                // The client was made for this one check.
                googleApiClient.disconnect()
                val status: Status = result.status
                when (status.statusCode) {
                    LocationSettingsStatusCodes.SUCCESS -> {
                        toast(this@FindDoctorMapActivity, "Success")
                    }
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        toast(this@FindDoctorMapActivity, "Location is turned off")
                        try {
                            // The dialog's answer comes back to onActivityResult with the same
                            // code, 1000.
                            status.startResolutionForResult(this@FindDoctorMapActivity, 1000)
                        } catch (e: IntentSender.SendIntentException) {
                        }
                    }
                }
            }
        })
    }

    /**
     * Handles only the answer from the location settings dialog; any other request code is passed
     * to super and then ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1000 is the request code of the location settings dialog
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                findViewById<ProgressBar>(R.id.find_progress_fd).visibility = View.VISIBLE
                // Waits 3000 ms before reading the last location, so the provider has time to
                // produce a fix after location is switched on.
                Handler().postDelayed(Runnable {
                    fusedLocationClient!!.lastLocation
                            .addOnSuccessListener(this, object : OnSuccessListener<Location> {
                                override fun onSuccess(location: Location?) {
                                    // Same handling as in onMapReady: centre at zoom 12, store the
                                    // coordinates and search within "100".
                                    if (location != null) {

                                        lastLocation = location
                                        val currentLatLng = LatLng(location.latitude, location.longitude)
                                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 12f))
                                        val placelat = location.latitude.toString()
                                        val placeLon = location.longitude.toString()
                                        latplace = placelat
                                        lngplace = placeLon
                                        findViewById<ProgressBar>(R.id.find_progress_fd).visibility = View.VISIBLE
                                        FindDoctors(placelat, placeLon, "100", "", "", "")
                                    } else {

                                        findViewById<ProgressBar>(R.id.find_progress_fd).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.emView).visibility = View.VISIBLE
                                        findViewById<TextView>(R.id.emtv).text = "Please turn on location services in order to use this module"
                                        toast(this@FindDoctorMapActivity,"Please turn on location services in order to use this module")


                                    }
                                }
                            })
                }, 3000)
            }
            // If the patient declines, the camera goes to the same fixed point as in onMapReady,
            // and the search uses zero coordinates with fixed country and city strings.
            if (resultCode == RESULT_CANCELED) {





                mMap.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                                LatLng(java.lang.Double.parseDouble("33.738045"), java.lang.Double.parseDouble("73.084488")), 11f
                        )
                )

                findViewById<ProgressBar>(R.id.find_progress_fd).visibility = View.VISIBLE
                // latplace and lngplace are not updated here, so later spinner changes search at
                // "0.0" without the country and city.
                FindDoctors("0.0", "0.0", "100", "Pakistan", "Islamabad", "")
            }
        }
    }

}
