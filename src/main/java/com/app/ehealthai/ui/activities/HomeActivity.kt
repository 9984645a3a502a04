/*
 * Runs the patient home screen: it forwards a notification passed in the launch intent, keeps a
 * daily cache of record titles and types, wires the dashboard tiles and drawer, and uploads a new
 * profile photo. onCreate runs in a fixed order: Crashlytics setup and layout, then the
 * notification dialog, the records sync, the session check, the in-app update check, init and the
 * avatar load. The companion maps are filled by the sync, either from the network or from
 * SharedPrefs, and other screens can read them through HomeActivity. A photo path runs from the
 * camera permission through the picker dialog or a camera result into UserProfileActivity's shared
 * bitmapImage. From there updateProfile writes it to a cache file and sends it with the stored
 * profile fields. onResume redraws the notification badge and avatar each time the screen returns.
 */
package com.app.ehealthai.ui.activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.app.ehealthai.R
import com.app.ehealthai.adapters.HomeExpandableListviewAdapter
import com.app.ehealthai.models.ExpandableListDataSource
import com.app.ehealthai.models.GroupListItem
import com.app.ehealthai.models.responses.SendFirebaseTokenResponse
import com.app.ehealthai.models.responses.UpdateUserProfileResponse
import com.app.ehealthai.models.responses.getallrecordsResponse
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.ui.activities.chat.UserChatsActivity
import com.app.ehealthai.ui.activities.profile.UserProfileActivity
import com.app.ehealthai.ui.activities.profile.UserProfileActivity.Companion.bitmapImage
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import com.bumptech.glide.Glide
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vansuita.pickimage.bean.PickResult
import com.vansuita.pickimage.bundle.PickSetup
import com.vansuita.pickimage.dialog.PickImageDialog
import com.vansuita.pickimage.listeners.IPickCancel
import com.vansuita.pickimage.listeners.IPickResult
import de.hdodenhof.circleimageview.CircleImageView
import io.fabric.sdk.android.Fabric
import kotlinx.android.synthetic.main.activity_home.*
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeActivity : AppCompatActivity() {

    /**
     * Filled from R.array.categories in initNavigation.
     */
    private lateinit var items: Array<String>
    lateinit var mDrawerLayout: DrawerLayout
    var mExpandableListAdapter: HomeExpandableListviewAdapter? = null
    private var mExpandableListView: ExpandableListView? = null
    var mExpandableListTitle: List<GroupListItem>? = null
    /**
     * Drawer groups mapped to their child labels; initNavigation sets it and addDrawerItems passes
     * it to the adapter, so initNavigation must run first.
     */
    private var mExpandableListData: Map<GroupListItem, List<String>?>? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Request code for the runtime CAMERA permission, handled in onRequestPermissionsResult; it is
     * separate from CAMERA_REQUEST, which onActivityResult matches.
     */
    var PERMISSION_REQUEST_CAMERA = 0
    private var GALLERY_REQUEST = 0
    var pic = 0
    var profileImage: CircleImageView? = null
    var CAMERA_REQUEST = 1
    /**
     * Request code for the Play immediate-update flow; onActivityResult matches it to report a
     * failed or declined update.
     */
    var MY_REQUEST_CODE = 11
    companion object{
        /**
         * Record title to record type, rebuilt by the daily sync; being in the companion, it
         * outlives this activity instance and is shared with any screen in the process.
         */
        var allMap: HashMap<String, String> = HashMap()
        var selectedslots: HashMap<String, String> = HashMap()
        /**
         * Record titles in response order; unlike allMap it keeps duplicate titles.
         */
        var alldataList: ArrayList<String> = arrayListOf()
        var doctortype: String = "1"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Crashlytics is set up before the layout is inflated, so failures later in onCreate are
        // reported too.
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_home)
        // Only a non-empty "notiftitle" opens the dialog; body and image are forwarded even if
        // null, and the try keeps a bad launch intent from stopping startup.
        try{
            val title = intent.getStringExtra("notiftitle")
            val body = intent.getStringExtra("notifbody")
            val image = intent.getStringExtra("notifimage")

            if(!title.isNullOrEmpty()) {
                val displayMessageDialog = Intent(this, DisplayNotificationDialog::class.java)
                displayMessageDialog.putExtra("notiftitle", title)
                displayMessageDialog.putExtra("notifbody", body)
                displayMessageDialog.putExtra("notifimage", image)
                startActivity(displayMessageDialog)
            }
        }
        catch (e: Exception) {}

        firebaseAnalytics = Firebase.analytics

        // Home needs stored user data; if there is none, the !! throws here before any view is
        // wired.
        val userData = SharedPrefs.getUserData(this)!!
        val sessionIdValue = SharedPrefs.getString(this, "sessionid")
        val emailIdValue = userData.email.toString()


        var gson = Gson()
        // Today's key uses the form day/month/year with the month unpadded; it is compared as a
        // plain string with the stored "lastsyncdate". If formatting fails it falls back to "".
        val lastsyncdate = try {
            SimpleDateFormat("dd/M/yyyy").format(Date()).toString()
        } catch (e: Exception) {
            ""
        }

        // Syncs when no map is cached or the stored day differs from today. A failed sync leaves
        // "lastsyncdate" unchanged, so the next launch tries again, and a successful one is
        // followed by at most one sync per calendar day.
        if( SharedPrefs.getString(
            this,
            "allmap"
        )==""||  SharedPrefs.getString(
                this,
                "lastsyncdate"
            )!=lastsyncdate){
            val apiService = ApiUtils.getAPIService(this@HomeActivity)
            // Fetches every record for this user as a PATIENT; the reply arrives on the callback
            // after onCreate has moved on, so the sessionid check further down runs before it.
            apiService.get_all_records(sessionIdValue!!, emailIdValue,"PATIENT","1")
                .enqueue(object : Callback<getallrecordsResponse> {

                    override fun onFailure(call: Call<getallrecordsResponse>, t: Throwable) {
                        toast(this@HomeActivity, "Sync Error")

                    }

                    override fun onResponse(
                        call: Call<getallrecordsResponse>,
                        response: Response<getallrecordsResponse>
                    ) {
                        if (response.isSuccessful) {
                            // allMap and alldataList are rebuilt from this response alone.
                            allMap.clear()
                            alldataList.clear()
                            // If two items share a title, the later type wins in allMap while
                            // alldataList keeps both entries.
                            var info = response.body()!!

                            for (item in info.data ){
                                alldataList.add(item.title)
                                allMap.set(item.title, item.type)
                                Log.e("Title ",item.title)
                                Log.e("Type ",item.type)
                            }

                            // Gson here is the instance created in onCreate and captured by the
                            // callback, and both collections are stored as JSON text.
                            var maptostring = gson.toJson(allMap)
                            var listtostring = gson.toJson(alldataList)
                            SharedPrefs.save(this@HomeActivity, "allmap", "")
                            SharedPrefs.save(this@HomeActivity, "alldata", "")
                            SharedPrefs.save(this@HomeActivity, "lastsyncdate", "")
                            SharedPrefs.save(this@HomeActivity, "allmap", maptostring)
                            SharedPrefs.save(this@HomeActivity, "alldata",  listtostring)
                            // "lastsyncdate" is written last, so the day only counts as synced
                            // once both JSON caches hold the new values.
                            SharedPrefs.save(this@HomeActivity, "lastsyncdate",  lastsyncdate)
                        } else {
                            toast(this@HomeActivity, "Sync Error")

                        }

                    }

                })
        }
        else{
            // The TypeTokens carry the generic types to Gson so the JSON is read back as a HashMap
            // and an ArrayList of strings.
            var type = object : TypeToken<HashMap<String, String?>?>() {}.type
            var type2 = object : TypeToken<ArrayList<String?>?>() {}.type


            // This assigns new collection instances to the companion fields rather than filling
            // the old ones. A screen that kept a reference to the previous objects will not see
            // the reloaded data.
            allMap =  gson.fromJson( SharedPrefs.getString(
                this,
                "allmap"
            ), type)
            alldataList = gson.fromJson( SharedPrefs.getString(
                this,
                "alldata"
            ), type2)
        }



        // Only an exact empty string counts as a lost session here. Resetting TOKEN_REFRESHED
        // makes the next Home launch send the push token again.
        if (sessionIdValue == ""){
            SharedPrefs.deleteAll(this@HomeActivity)
            SharedPrefs.removeUserData(this@HomeActivity)
            SharedPrefs.save(applicationContext, "TOKEN_REFRESHED", false)
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            toast(this, "Session Timed Out.Please Re-Login")
            // Home closes here, as on sign-out: the rest reads the user data removed above.
            finish()
            return
        }

        // Below API 21 the user only gets a dismissable notice; the app continues as normal.
        if(Build.VERSION.SDK_INT  < 21){
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setTitle("Old Android Version")
            builder.setIcon(android.R.drawable.ic_dialog_info)
            builder.setMessage("app has detected lower android version installed in your device, please upgrade your android version for better performance.")
            builder.setPositiveButton("Ok") { dialog, _ -> dialog.dismiss() }
            val alert: AlertDialog = builder.create()
            alert.show()
        }
        // When Play reports an update that may be installed immediately, it starts the blocking
        // update flow. Its outcome comes back to onActivityResult under MY_REQUEST_CODE.
        val appUpdateManager = AppUpdateManagerFactory.create(this)

        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(IMMEDIATE)){
                appUpdateManager.startUpdateFlowForResult(
                    // Pass the info returned by 'getAppUpdateInfo()'.
                    appUpdateInfo,
                    // Or 'AppUpdateType.FLEXIBLE' for flexible updates.
                    IMMEDIATE,
                    // The current activity making the update request.
                    this,
                    // Include a request code to later monitor this update request.
                    MY_REQUEST_CODE)
            }
        }
        pic = 0

        // init wires every tile and the drawer; if any step throws, only a toast is shown and
        // listeners set before that step stay in place.
        try{
            init()
        }
        catch (e: Exception){
            toast(this, "Some thing went wrong")
        }

        try {
            // A picture value starting with "http" is loaded as a full URL. Any other value is
            // appended to the stored "filepath" base, so "filepath" "base/" with picture "a.jpg"
            // loads "base/a.jpg".
            if (userData.profile_picture != null) {
                if (userData.profile_picture!!.startsWith("http")) {
                    Glide.with(this)
                        .load(userData.profile_picture)
                        .dontAnimate()
                        .into(avatar)

                    Glide.with(this)
                        .load(userData.profile_picture)
                        .into(avatar)
                }
                else{
                    Glide.with(this)
                        .load(SharedPrefs.getString(this, "filepath") +userData.profile_picture)
                        .dontAnimate()
                        .into(avatar)

                    Glide.with(this)
                        .load(SharedPrefs.getString(this, "filepath") +userData.profile_picture)
                        .into(avatar)
                }
            }
            username.text = userData.fname + " " + userData.lname
        }
        catch (e: Exception){
        }

        // Reports this activity to Firebase Analytics as "Home Screen".
        firebaseAnalytics.setCurrentScreen(this, "Home Screen", null)
    }

    /**
     * Runs on every return to Home, so a badge count or profile changed in another screen shows
     * without recreating the activity.
     */
    override fun onResume() {

        super.onResume()
        try {
            var notifCount = SharedPrefs.getInt(this, "notifcount")
            Log.e("Notif Count ",notifCount.toString())
            // Any non-zero stored count shows the badge; zero hides it with GONE, so it takes no
            // layout space.
            if (!notifCount.equals(0)){
                count.visibility = View.VISIBLE
                count.text = notifCount.toString()
            }
            else{
                count.visibility = View.GONE
            }

            // A missing user here throws inside the try and is only logged, leaving the badge
            // already updated.
            val userData = SharedPrefs.getUserData(this)!!
            if (userData.profile_picture != null) {
                if (userData.profile_picture!!.startsWith("http")) {
                    Glide.with(this)
                        .load(userData.profile_picture)
                        .dontAnimate()
                        .into(avatar)

                    Glide.with(this)
                        .load(userData.profile_picture)
                        .into(avatar)
                }
                else{
                    Glide.with(this)
                        .load(SharedPrefs.getString(this, "filepath")+userData.profile_picture)
                        .dontAnimate()
                        .into(avatar)

                    Glide.with(this)
                        .load(SharedPrefs.getString(this, "filepath")+userData.profile_picture)
                        .into(avatar)
                }
            }
            username.text = userData.fname + " " + userData.lname
        }
        catch (e: Exception){
            Log.e("catching exception", e.toString())
        }
    }

    fun init(){


        // Home starts with the doctor profile card shown and the health card hidden;
        // myHealthContainer and back_btn switch between these two states.
        my_health_card_view.visibility = View.GONE
        doctor_profile_card_view.visibility = View.VISIBLE
        val userData = SharedPrefs.getUserData(this)
        // TOKEN_REFRESHED becomes true only after the server answers "Successful!" in
        // sendTokenToServer. Until then each launch fetches the Firebase instance token afresh.
        if (!SharedPrefs.getBoolean(applicationContext, "TOKEN_REFRESHED", false)) {

            FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener(OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.w("HOME", "getInstanceId failed", task.exception)
                        // On failure nothing is saved or sent, so the next launch tries again.
                        return@OnCompleteListener
                    }

                    // Get new Instance ID token
                    val token = task.result?.token

                    // Log
                    val msg = getString(R.string.msg_token_fmt, token)
                    Log.d("HOME", msg)

                    // The token is stored as "Token" before sending, so later launches with
                    // TOKEN_REFRESHED set can resend it without asking Firebase.
                    SharedPrefs.save(this, "Token", token!!)

                    sendTokenToServer(userData!!.id.toString(), token)
                })

        }
        else{
            // Resends the saved token on every launch; if "Token" was never stored, the !! throws
            // into onCreate's catch.
            sendTokenToServer(userData!!.id.toString(), SharedPrefs.getString(this, "Token")!!)
        }





        back_btn.setOnClickListener {

            my_health_card_view.visibility = View.GONE
            doctor_profile_card_view.visibility = View.VISIBLE
        }

        myHealthContainer.setOnClickListener {
            my_health_card_view.visibility = View.VISIBLE
            doctor_profile_card_view.visibility = View.GONE
        }

        contact_us_btn.setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://health-app.example/elements/contact-forms/"))
            startActivity(browserIntent)
        }






        // The toolbar becomes the action bar, and clearing title keeps the activity label from
        // showing on it.
        setSupportActionBar(home_toolbar)
        supportActionBar
        title = ""

        // Must come before the listeners that rely on the drawer views, since it also sets up the
        // drawer adapter through addDrawerItems.
        initNavigation()

        username.text = userData!!.fname + " " + userData.lname

        //Profile Screen
        myProfileContainer.setOnClickListener {
            startActivity(Intent(this@HomeActivity, UserProfileActivity::class.java))
        }

        coronaContainer.setOnClickListener {
            val intent = Intent(this,CoronaVirus::class.java)
            startActivity(intent)

        }

        freeconsultContainer.setOnClickListener {
            toast(this, "Coming Soon")
        }

        seeADoctorContainer.setOnClickListener(RecordsClickListener(this))

        // replaces the "Coming Soon" listener set above
        freeconsultContainer.setOnClickListener {
            // The empty "csquery" extra is passed to MyAppointmentsActivityNew.
            val intent = Intent(this@HomeActivity, MyAppointmentsActivityNew::class.java)
            intent.putExtra("csquery", "")
            startActivity(intent)


        }

        // Whatever its view id suggests, this tile opens MyFavourites, passing the user id as
        // "pid".
        myAppointmentsContainer.setOnClickListener {

            val intent = Intent(this@HomeActivity, MyFavourites::class.java)
            intent.putExtra("pid", userData.id)
            startActivity(intent)
        }

        //Vitals Screen
        myVitalsContainer.setOnClickListener {
            // MyVitals gets the user id as "pid" and an empty "from" extra.
            val intent = Intent(this@HomeActivity, MyVitals::class.java)
            intent.putExtra("pid", userData.id)
            intent.putExtra("from", "")
            startActivity(intent)
        }

        //blood bank Screen
        bloodbankContainer.setOnClickListener {
            val intent = Intent(this@HomeActivity, BloodBank::class.java)
            intent.putExtra("pid", userData.id)
            startActivity(intent)
        }

        myRecordsContainer.setOnClickListener {
            startActivity(Intent(this@HomeActivity, UserDocumentsActivity::class.java))
        }

        //Chat Screen
        myMedicineContainer.setOnClickListener {
            startActivity(Intent(this@HomeActivity, UserChatsActivity::class.java))
        }

        // The button only asks for CAMERA; the picker opens from onRequestPermissionsResult once
        // the permission is granted.
        home_change_image_btn.setOnClickListener {
            ActivityCompat.requestPermissions(
                this@HomeActivity,
                arrayOf(Manifest.permission.CAMERA),
                PERMISSION_REQUEST_CAMERA
            )
        }
        avatar.setOnClickListener(AvatarClickListener(this))

    }


    /**
     * Registers this device's push token with the backend, together with device and app details,
     * under the current session and email.
     */
    private fun sendTokenToServer(userId: String, token: String) {
        //userId, versionId, os, osVersion, token, appVersion, versionTime

        @Suppress("DEPRECATION") val sdkVersion = android.os.Build.VERSION.SDK
        val os = android.os.Build.DEVICE
        // Device details are joined with no separator. With DEVICE "d", MODEL "m", PRODUCT "p" and
        // SDK "29", osVersion is "mpd" and osFullVersion is "dmpd29".
        val osVersion = android.os.Build.MODEL + android.os.Build.PRODUCT + os

        @Suppress("DEPRECATION") val osFullVersion = os + osVersion + sdkVersion

        val userData = SharedPrefs.getUserData(this)!!
        val sessionIdValue = SharedPrefs.getString(this, "sessionid")
        val emailIdValue = userData.email.toString()

        var version = ""
        var versionTime = ""
        // If the package lookup fails, both version and versionTime are sent as empty strings.
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            version = pInfo.versionName
            versionTime =
                SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Date())
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val apiService = ApiUtils.getAPIService(this@HomeActivity)
        // The second argument, the version id, is always sent empty.
        apiService.sendFirebaseToken(
            userId, "", "android", osFullVersion, token, version,
            versionTime, sessionIdValue!!, emailIdValue, "PATIENT"
        )
            .enqueue(object : Callback<SendFirebaseTokenResponse> {

                override fun onFailure(call: Call<SendFirebaseTokenResponse>, t: Throwable) {
                    toast(this@HomeActivity, "Error Set Firebase data")
                }

                override fun onResponse(
                    call: Call<SendFirebaseTokenResponse>,
                    response: Response<SendFirebaseTokenResponse>
                ) {
                    try {
                        if (response.isSuccessful) {
                            val info = response.body()!!.data
                            // Only this exact message marks the token as registered; any other
                            // reply, a failed call or an exception leaves the flag false, so the
                            // token is sent again on the next launch.
                            if (info.message == "Successful!") {
                                SharedPrefs.save(applicationContext, "TOKEN_REFRESHED", true)
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            })
    }

    /**
     * Builds the navigation drawer: a header with the user's name and picture that opens the
     * profile, the grouped list from ExpandableListDataSource, and the menu and notification
     * buttons.
     */
    private fun initNavigation() {
        items = resources.getStringArray(R.array.categories)

        // These ids are taken from the com.app.ehealthai.patient R class, while the layouts come
        // from com.app.ehealthai.R.
        mDrawerLayout = findViewById<DrawerLayout>(com.app.ehealthai.patient.R.id.drawer_layout)
        mExpandableListView = findViewById<ExpandableListView>(com.app.ehealthai.patient.R.id.navList)

        val view = layoutInflater.inflate(R.layout.nav_header, null, false)
        val name = view.findViewById<TextView>(R.id.name)
        profileImage = view.findViewById<CircleImageView>(com.app.ehealthai.patient.R.id.avatar)


        val userData = SharedPrefs.getUserData(this)!!
        if (userData.profile_picture != null) {
            // Unlike the home avatar, the header image loads profile_picture as it is, without the
            // "filepath" prefix.
            Glide.with(this)
                .load(userData.profile_picture)
                .into(profileImage!!)
        }

        name.text = userData.fname + " " + userData.lname
        view.setOnClickListener {
            val intent = Intent(this@HomeActivity, UserProfileActivity::class.java)
            startActivity(intent)
        }
        // The header is added before addDrawerItems sets the adapter, so it sits above the groups.
        mExpandableListView!!.addHeaderView(view)

        mExpandableListData = ExpandableListDataSource.getData(this)

        // Group order follows the iteration order of the map returned by
        // ExpandableListDataSource.getData.
        mExpandableListTitle = ArrayList<GroupListItem>(mExpandableListData!!.keys)

        menu_btn.setOnClickListener{

            // One button both opens and closes the drawer from the start edge, depending on its
            // current state.
            if (!drawer_layout.isDrawerOpen(GravityCompat.START))
                drawer_layout.openDrawer(GravityCompat.START)
            else drawer_layout.closeDrawer(GravityCompat.START)
        }

        addDrawerItems()

        notif_btn.setOnClickListener {
            val intent = Intent(this@HomeActivity, AppNotificationsActivity::class.java)
            startActivity(intent)
        }
    }

    private fun addDrawerItems() {
        // Relies on mExpandableListView, mExpandableListTitle and mExpandableListData from
        // initNavigation; calling it earlier fails on the !!.
        mExpandableListAdapter = HomeExpandableListviewAdapter(this, mExpandableListView!!, mExpandableListTitle!!, mExpandableListData!!)
        navList.setAdapter(mExpandableListAdapter)
        navList.setOnGroupExpandListener { }
        navList.setOnGroupCollapseListener { }
        navList.setOnGroupClickListener(DrawerGroupClickListener(this))


        // The ambulance tile is wired here rather than in init, so it only works once the drawer
        // setup has run.
        ambulanceContainer.setOnClickListener {
            val intent = Intent(this@HomeActivity, CallAmbulance::class.java)
            startActivity(intent)
        }

        //Child Click Listener
        navList.setOnChildClickListener { _, _, _, _, _ ->
            toast(this, "Under Development")
            mDrawerLayout.closeDrawer(GravityCompat.START)
            // Returning false tells ExpandableListView the child click was not consumed.
            false
        }

    }

    /**
     * Handles two request codes independently: the camera request opens the image picker, and the
     * storage request may ask again once.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults means the request was interrupted, so the picker opens only on an
        // explicit grant of the first permission.
        if (requestCode == PERMISSION_REQUEST_CAMERA && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PickImageDialog.build(
                PickSetup()
                    .setTitle("Choose One")
                    .setCameraButtonText("Take Photo")
                    .setGalleryButtonText("Pick from gallery")
                    .setIconGravity(Gravity.LEFT)
                    .setButtonOrientation(LinearLayout.HORIZONTAL)
                    .setSystemDialog(false)
            ).setOnPickResult(object : IPickResult {
                override fun onPickResult(r: PickResult) {
                    try{
                        // The picked bitmap goes into UserProfileActivity's companion bitmapImage,
                        // which updateProfile reads, so the avatar changes before the upload
                        // finishes.
                        bitmapImage = r.bitmap
                        avatar.setImageBitmap(bitmapImage)
                        updateProfile()
                    }
                    catch (e: Exception){
                        toast(
                            this@HomeActivity,
                            "Error: Try again"
                        )
                    }

                }
            }).setOnPickCancel(object : IPickCancel {
                override fun onCancelClick() {
                }
            })
                .show(supportFragmentManager)
        }
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            // While storage access is still denied, select_image_btn stays disabled and the
            // permission is asked for again, but only while permissionToggle is true.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
            ) {
                select_image_btn.isEnabled = false
                if (permissionToggle) {
                    runOnUiThread {
                        ActivityCompat
                            .requestPermissions(
                                this@HomeActivity,
                                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE
                            )
                        permissionToggle = false
                    }
                }
            } else {
                toast(this, "Please grant permission")
            }
        }
    }
    /**
     * Reset only when the activity is created, so the storage re-request happens at most once per
     * activity instance.
     */
    private var permissionToggle = true
    private var MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {

            // Any non-OK result from the update flow, including the user declining it, shows
            // "Update Failed".
            if (requestCode == MY_REQUEST_CODE && resultCode != RESULT_OK){
                toast(this, "Update Failed")
            }
            if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
                // A camera result is expected to carry its thumbnail under the "data" extra; if it
                // is missing, the !! or the cast throws into the catch below.
                val thumbnail: Bitmap = data!!.extras!!.get("data") as Bitmap
                bitmapImage = thumbnail
                updateProfile()


            }
        }
        catch (e: Exception){
            toast(this, "Some thing went wrong")
        }

    }

    @Throws(IOException::class)
    fun updateProfile(){
        // The file name comes from the current millis, so a value of 123 names the file
        // "123_image" and sends it as "123_image.jpg".
        val f = File(cacheDir, System.currentTimeMillis().toString()+"_image")
        f.createNewFile()
        val bitmap = bitmapImage
        val bos = ByteArrayOutputStream()
        bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100 /*ignored for PNG*/, bos)
        val bitmapdata = bos.toByteArray()
        val fos = FileOutputStream(f)
        fos.write(bitmapdata)
        fos.flush()
        // The stream is closed before the request body is built, because the file is read when the
        // call is sent on OkHttp's thread.
        fos.close()
        // The image goes as the multipart part "profile_image", and every profile field goes as
        // its own text/plain body. The server receives the whole stored profile along with the
        // new picture.
        val reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), f)
        val body = MultipartBody.Part.createFormData("profile_image", f.name+".jpg", reqFile)

        val userData = SharedPrefs.getUserData(this)!!
        val patientId = RequestBody.create(MediaType.parse("text/plain"), userData.id.toString())
        val fName = RequestBody.create(MediaType.parse("text/plain"), userData.fname)
        val lName = RequestBody.create(MediaType.parse("text/plain"), userData.lname)
        val contact = RequestBody.create(MediaType.parse("text/plain"), userData.phone_contact)
        val dob = RequestBody.create(MediaType.parse("text/plain"), userData.DOB)
        val sex = RequestBody.create(MediaType.parse("text/plain"), userData.sex)
        val city = RequestBody.create(MediaType.parse("text/plain"), userData.city)
        val code = RequestBody.create(MediaType.parse("text/plain"), userData.country_code)
        val bloodgroup = RequestBody.create(MediaType.parse("text/plain"), userData.blood_group)
        val title = RequestBody.create(MediaType.parse("text/plain"), userData.title)

        // A missing "USER_TOKEN" throws here, before any request is made; both callers wrap
        // updateProfile in a try.
        val token = SharedPrefs.getString(this, "USER_TOKEN")!!
        Log.e("patiendId ",userData.id.toString())
        Log.e("fname ",userData.fname)
        Log.e("lname ",userData.lname)
        Log.e("phone_contact ",userData.phone_contact)
        Log.e("DOB ",userData.DOB)
        Log.e("sex ",userData.sex)
        Log.e("city ",userData.city)
        Log.e("city ",userData.country_code)
        Log.e("blood_group ",userData.blood_group)
        Log.e("title ",userData.title)

        val sessionIdValue = RequestBody.create(MediaType.parse("text/plain"), SharedPrefs.getString(this, "sessionid"))
        val emailIdValue = RequestBody.create(MediaType.parse("text/plain"), userData.email.toString())
        val typeValue = RequestBody.create(MediaType.parse("text/plain"), "PATIENT")

        val apiService = ApiUtils.getAPIService(this@HomeActivity)
        apiService.updateProfileWithImage(token, patientId, fName, lName, dob, sex, contact, city, code, bloodgroup, title, body
            , sessionIdValue, emailIdValue, typeValue)
            .enqueue(object : Callback<UpdateUserProfileResponse> {

                override fun onFailure(call: Call<UpdateUserProfileResponse>, t: Throwable) {
                    toast(this@HomeActivity, "Something went wrong")
                }

                override fun onResponse(call: Call<UpdateUserProfileResponse>, response: Response<UpdateUserProfileResponse>) {
                    if (response.isSuccessful && response.body() != null) {
                        if (response.body()!!.data != null) {

                            toast(this@HomeActivity, "Profile Updated Successfully! ")

                            // The stored picture becomes the "filepath" base plus the uploaded
                            // name. If that base begins with "http", onCreate and onResume later
                            // take their direct-URL branch for it.
                            val infoData = response.body()!!.data!!
                            val orlink = SharedPrefs.getString(this@HomeActivity, "filepath")+f.name+".jpg"
                            infoData.profile_picture = orlink
                            // userInfo is the same object as userData read before the call, not
                            // the response that setUserData saves.
                            val userInfo = userData
                            userInfo.profile_image =f.name+".jpg"
                            SharedPrefs.setUserData(this@HomeActivity, response.body()!!.data!!)
                            Log.e("hello", resources.getString(R.string.profilepic) +userInfo.profile_picture)

                            try {
                                if (userInfo.profile_picture == null && userInfo.profile_image == ""){
                                    return
                                }
                                Log.e("hello1", resources.getString(R.string.profilepic) +userInfo.profile_image)

                                // The avatar is reloaded from the "filepath" base plus the new
                                // file name, the path the server was sent.
                                Glide.with(this@HomeActivity)
                                    .load(SharedPrefs.getString(this@HomeActivity, "filepath")+userInfo.profile_image)
                                    .into(avatar)
                            } catch (e: Exception) {
                            }
                        }
                        else {
                            // This branch runs when the call succeeded but carried no data. Such
                            // an answer has no error body; its message is in the body.
                            toast(this@HomeActivity, response.body()!!.message)
                        }
                    } else {
                        // The raw error text is shown first, then its "message" field. A non-JSON
                        // error body (an HTML error page) shows only the raw text.
                        val errorText = response.errorBody()!!.string()
                        toast(this@HomeActivity, errorText)
                        // The parse and getString sit inside the try, so a reply that lacks
                        // "message" or is not JSON only loses the second toast.
                        try {
                            val jsonObject =
                                JSONObject(errorText)
                            toast(
                                this@HomeActivity,
                                jsonObject.getString("message")
                            )
                        } catch (e: JSONException) {
                        }
                    }
                }
            })
    }
}
