/*
 * Lists the signed-in patient's favourite doctors and lets the patient mark or unmark each one.
 * The activity fetches the favourites from the server with the stored user id, session id and
 * email, turns each DoctorData into a NearbyDocElement, and gives both lists to
 * FavouriteDoctorsAdapter. The adapter is a nested class with no reference to the activity
 * instance, so it reaches the list view, progress bar and empty-state image through the
 * companion's static fields, and it shares the favourite-id and row lists with the activity. A
 * confirmed favourite or unfavourite request reloads the whole list and installs a new adapter.
 */
package com.app.ehealthai.ui.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.app.ehealthai.R
import com.app.ehealthai.models.NearbyDocElement
import com.app.ehealthai.models.responses.DoctorData
import com.app.ehealthai.models.responses.GetDoctorsResponse
import com.app.ehealthai.models.responses.SetDocFavResponse
import com.app.ehealthai.models.responses.UserData
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import com.crashlytics.android.Crashlytics
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import com.squareup.picasso.Picasso

import io.fabric.sdk.android.Fabric

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyFavourites : AppCompatActivity() {

    /**
     * Static state shared by the activity and its nested adapter; onCreate must fill the view
     * fields before any request callback reads them with !!.
     */
    companion object{
        /**
         * Ids of the doctors in the last loaded response; getView checks each row's id against
         * this list to choose the filled heart icon.
         */
        var favdocList = ArrayList<Int>()
        /**
         * Rows built from the last response. The adapter keeps this same list object as its
         * dataSource, so clearing it on a reload also empties the adapter that is currently
         * showing.
         */
        var nearbydocList = ArrayList<NearbyDocElement>()
        /**
         * Replaced with a new adapter after every successful load, whether the load came from
         * onCreate or from the adapter's own reload.
         */
        var lv: ListView? = null
        var favemtxt: TextView? = null
        var favemimg: ImageView? = null
        /**
         * Hidden by every request callback, both on failure and on response.
         */
        var favourites_progress_bar: ProgressBar? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Crashlytics is started before the layout is inflated, so crashes during setup are also
        // reported.
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_favourites)
        // These lookups write the companion fields, so a newly created activity replaces the views
        // held by an earlier one.
        lv = findViewById<ListView>(R.id.list)
        favemimg = findViewById(R.id.favemimg)
        favourites_progress_bar = findViewById<ProgressBar>(R.id.favourites_progress_bar)


        findViewById<ImageView>(R.id.fav_back_btn).setOnClickListener {
            onBackPressed()
        }

        // A stored user is a precondition: with none, the !! throws before any request is sent.
        val myuser= SharedPrefs.getUserData(this)
        getfavdoctors(myuser!!.id.toString())
    }

    /**
     * Loads the favourites for patient id pid and fills the list; the adapter's getfavdoctors
     * repeats this for reloads, with a slightly different field mapping.
     */
    fun getfavdoctors(pid:String){
        val userSession: UserData? = SharedPrefs.getUserData(this)
        val sessionid = SharedPrefs.getString(this,"sessionid")
        val email = userSession!!.email.toString()
        val mService = ApiUtils.getAPIService(this)
        // The request runs asynchronously through Retrofit; the callbacks below update the views
        // held in the companion.
        mService.getFavDoc(pid, sessionid!!,email,"PATIENT").enqueue(object : Callback<GetDoctorsResponse> {
            override fun onFailure(call: Call<GetDoctorsResponse>, t: Throwable) {
                favourites_progress_bar!!.visibility=View.GONE
                toast(this@MyFavourites, "Request Failed")
            }

            override fun onResponse(call: Call<GetDoctorsResponse>, response: Response<GetDoctorsResponse>) {
                favourites_progress_bar!!.visibility=View.GONE
                var json = response.body()
                Log.e("response ", json.toString())

                try {
                    // A null data list makes the !! on the next line throw, and the catch then
                    // shows the empty-state image.
                    if (response.isSuccessful && response.body() != null && response.body()!!.success) {
                                val resBody = response.body()!!.data!!
                                // Both shared lists are cleared before they are refilled, so a
                                // repeated load replaces the old favourites instead of appending
                                // to them.
                                favdocList.clear()
                                nearbydocList.clear()
                                for (doc in response.body()!!.data!!){
                                    Log.e("TAG",doc.fname)
                                    val newdoc: NearbyDocElement = NearbyDocElement()
                                    newdoc.id = doc.id
                                    // The favourites response carries no location, so coordinates,
                                    // distance and address fields are blank strings; getView then
                                    // shows the distance as " mi".
                                    newdoc.pc_lat = ""
                                    newdoc.pc_lng = ""
                                    newdoc.distance = ""
                                    newdoc.fname = doc.fname
                                    newdoc.lname = doc.lname
                                    newdoc.degrees = doc.degrees
                                    newdoc.experience = doc.experience
                                    newdoc.gender = doc.gender ?: ""
                                    newdoc.phonecell = doc.phonecell
                                    // Here the speciality text comes from the description field,
                                    // while the adapter's reload uses physician_type and city, so
                                    // the same row can show a different second line after a
                                    // reload.
                                    newdoc.physician_type = doc.description
                                    newdoc.rating = doc.rating
                                    newdoc.name = ""
                                    newdoc.phone = ""
                                    newdoc.street = ""
                                    newdoc.city = ""
                                    newdoc.state = ""
                                    newdoc.pos_code = ""
                                    newdoc.facility_name = doc.facility_name ?: ""
                                    newdoc.profile_image = doc.profile_image
                                    newdoc.image_name = doc.image_name
                                    newdoc.status = doc.status
                                    nearbydocList.add(newdoc)
                                    // Every loaded doctor is a favourite, so each id goes into
                                    // favdocList and each row starts with the filled heart.
                                    favdocList.add(doc.id)

                                }

                                // getView takes each row from the converted list by position and
                                // its DoctorData by the row's id, so a removed row leaves the
                                // others paired with their doctors.
                                val adapter = FavouriteDoctorsAdapter(this@MyFavourites, nearbydocList,resBody)
                                lv!!.adapter = adapter


                }

                    else {
                        val errorBody = response.errorBody()
                        if (errorBody != null) {
                            val jsonObject = JSONObject(errorBody.string())
                        }
                    }

                } catch (e: Exception) {
                    // Any exception while the response is handled, such as a null data list, shows
                    // the empty-state image instead of the list.
                    favemimg!!.visibility=View.VISIBLE
                }

            }
        })
    }


    /**
     * Creates one row per entry of the shared row list and matches each row with its full
     * DoctorData so a tap can open that doctor. It also sends favourite and unfavourite requests
     * and reloads the list once the server confirms one.
     */
    class FavouriteDoctorsAdapter : BaseAdapter {
        /**
         * This is the same object as the companion's nearbydocList, not a copy, so a removal made
         * here also changes the shared list.
         */
        private val dataSource: ArrayList<NearbyDocElement>
        val context: Context
        val data: List<DoctorData>
        /**
         * A single flag for the whole adapter rather than one per row; getView sets it to true
         * whenever it draws a row whose id is in favdocList.
         */
        var favchecked = false
        private val inflater: LayoutInflater

        constructor(context: Context, nearbyList: ArrayList<NearbyDocElement>, data: List<DoctorData>) : super() {
            this.data = data
            this.context = context
            this.dataSource = nearbyList
            favchecked = false
            inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        override fun getCount(): Int {
            return dataSource.size
        }

        override fun getItem(position: Int): Any {
            return dataSource[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A new row is inflated on every call and convertView is not reused, so each row gets
            // fresh listeners for its own position.
            val rowView = inflater.inflate(R.layout.list_item_myfav, parent, false)
            val textfname: TextView = rowView.findViewById(R.id.first_text_view)
            val textspeciality: TextView = rowView.findViewById(R.id.second_text_view)
            val textdistance: TextView = rowView.findViewById(R.id.distance_text)
            val docid: TextView = rowView.findViewById(R.id.doc_id)
            val doclat: TextView = rowView.findViewById(R.id.lat_text)
            val doclng: TextView = rowView.findViewById(R.id.lng_text)
            val drratingbar: SimpleRatingBar = rowView.findViewById(R.id.ratingBarID)
            val locationmap: Button = rowView.findViewById(R.id.secondary_action)
            val docimage: ImageView = rowView.findViewById(R.id.primary_action)
            val favbtn: ImageView = rowView.findViewById(com.app.ehealthai.patient.R.id.favbtn)

            // first throws if no DoctorData has this id; both lists come from the same response,
            // so each row id has a match. For example, a row with id 42 picks the DoctorData whose
            // id is 42.
            val doctor = data.first { it.id == dataSource[position].id }
            val nearbydocitem = getItem(position) as NearbyDocElement
            textfname.text = nearbydocitem.fname + " " + nearbydocitem.lname
            textspeciality.text = nearbydocitem.physician_type + "\n" + nearbydocitem.degrees + "\n" + nearbydocitem.facility_name + "\n" + nearbydocitem.city
            textdistance.text = nearbydocitem.distance+" mi"
            docid.text = nearbydocitem.id.toString()
            doclat.text = nearbydocitem.pc_lat
            doclng.text = nearbydocitem.pc_lng
            // An empty rating shows 0 stars; any other text is parsed as a float, and text that is
            // not a number throws here, outside any try block.
            if(!nearbydocitem.rating.equals("")){
                drratingbar.rating=nearbydocitem.rating.toFloat()
            }
            else{
                drratingbar.rating="0".toFloat()
            }
            // Converted rows carry blank coordinates, and the map button is hidden on every row.
            locationmap.visibility=View.GONE

            // The click checks the adapter-wide favchecked flag: when it is false the doctor is
            // added at once; when it is true the patient must confirm the removal in a dialog.
            favbtn.setOnClickListener {
                val myuser= SharedPrefs.getUserData(context)
                val pid = myuser!!.id.toString()
                // The icon and flag change before the server replies; the toast in
                // SetFavDocStatus follows the type sent.
                if(!favchecked) {
                    favbtn.setImageResource(R.drawable.cfavicon)
                    this.favchecked = true
                    SetFavDocStatus(
                        doctor.id.toString(),
                        pid,
                        "favourite",
                        nearbydocitem
                    )
                }
                else{
                    // Choosing No only closes the dialog, so the icon, the flag and the server
                    // state all stay as they were.
                    val builder1 = AlertDialog.Builder(context)
                    builder1.setTitle("Remove from favourites")
                    builder1.setMessage("Would you like to remove this doctor from the favourites?")
                    builder1.setPositiveButton(
                        "Yes"
                    ) { dialog, id ->
                        favbtn.setImageResource(R.drawable.uncfavicon)
                        this.favchecked = false
                        SetFavDocStatus(
                            doctor.id.toString(),
                            pid,
                            "unfavourite",
                            nearbydocitem
                        )
                    }
                    builder1.setNegativeButton(
                        "No"
                    ) { dialog, id ->

                    }
                    val alert11 = builder1.create()
                    alert11.show()
                }
            }

            // Mark the row as favourite if its doctor id is in the favourites list
            if (favdocList.isNotEmpty()) {
                // The id is compared as text. For example, a row with id 42 shows "42" in docid,
                // which equals favid.toString() for 42, so that row gets the filled heart.
                for (favid in favdocList) {
                    if (docid.text == favid.toString()) {
                        favbtn.setImageResource(R.drawable.cfavicon)
                        favchecked = true
                    }
                }
            }

            locationmap.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val mapIntent = Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "google.navigation:q=" + doclat.text + "," + doclng.text + "&mode=d"
                        )
                    )
                    mapIntent.setClassName(
                        "com.google.android.apps.maps",
                        "com.google.android.maps.MapsActivity"
                    )
                    context.startActivity(mapIntent)
                }

            })

            // A row tap passes the chosen doctor through static fields on other activities, then
            // opens the doctor search screen with the doctor's full name as the "ss" extra.
            rowView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?){
                    DoctorProfileActivity.doctorData = doctor
                    HomeActivity.doctortype = "1"
                    val intent = Intent(context, FindDoctorNewSearchActivity::class.java)
                    intent.putExtra("speciality","")
                    intent.putExtra("free","no")
                    intent.putExtra("ss","${doctor.fname} ${doctor.lname}")
                    context.startActivity(intent)
                }
            })

            // Without an image name the layout's default image stays; otherwise Picasso loads the
            // name appended to the base URL from the profilepicd string resource, showing the male
            // avatar until the load finishes.
            if(nearbydocitem.image_name!=null && nearbydocitem.image_name!="" ){
                val platform_url = context.resources.getString(R.string.profilepicd)
                Picasso.get().load(platform_url+nearbydocitem.image_name).placeholder(context.resources.getDrawable(R.drawable.maledocavatar)).into(docimage)
            }
            return rowView
        }


        /**
         * Sends the favourite or unfavourite request for doctor did and patient pid. Only a reply
         * whose statuscode is "200" changes the list; other replies and failures just show a
         * toast.
         */
        fun SetFavDocStatus(did:String,pid:String,type:String,nbdoc: NearbyDocElement){
            val userSession: UserData? = SharedPrefs.getUserData(context)
            val sessionid = SharedPrefs.getString(context,"sessionid")
            val email = userSession!!.email.toString()
            val mService = ApiUtils.getAPIService(context)
            // The session id and email are read again for each call, so a missing session id makes
            // the !! throw before the request is sent.
            mService.SetFavDoc(did,pid,type,sessionid!!,email,"PATIENT").enqueue(object : Callback<SetDocFavResponse> {
                override fun onFailure(call: Call<SetDocFavResponse>, t: Throwable) {
                    Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(call: Call<SetDocFavResponse>, response: Response<SetDocFavResponse>) {
                    try {
                        // A null statuscode makes the !! throw, and the catch then shows "Error:
                        // Try again".
                        if (response.isSuccessful && response.body() != null && response.body()!!.statuscode!!.equals("200")) {
                            if(type == "favourite"){
                                Toast.makeText(context, "Added to favourite doctor list", Toast.LENGTH_SHORT).show()
                            }
                            else{
                                Toast.makeText(context, "Removed from favourite doctor list", Toast.LENGTH_SHORT).show()
                            }
                            // The row is dropped once the server confirms an "unfavourite"; a
                            // confirmed "favourite" stays listed.
                            if (type == "unfavourite") {
                                dataSource.remove(nbdoc)
                                // On a MutableList<Int>, Kotlin's remove takes the element and not
                                // the index, so this removes the doctor id itself. For example,
                                // did "42" removes the value 42 and not the item at position 42.
                                favdocList.remove(did.toInt())
                            }
                            // The view is redrawn without the removed row before the reload below
                            // replaces the adapter entirely.
                            notifyDataSetChanged()
                            // The list is then reloaded from the server.
                            getfavdoctors(pid)

                        }

                        else {
                            val errorBody = response.errorBody()
                            if (errorBody != null) {
                                Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show()
                            }
                        }

                    } catch (e: Exception) {
                        Toast.makeText(context, "Error: Try again", Toast.LENGTH_SHORT).show()
                    }
                }
            })

        }

        /**
         * Reloads the favourites after a confirmed change. Unlike the activity's version, a
         * failure only hides the progress bar and shows no toast.
         */
        fun getfavdoctors(pid:String){
            val userSession: UserData? = SharedPrefs.getUserData(context)
            val sessionid = SharedPrefs.getString(context,"sessionid")
            val email = userSession!!.email.toString()
            val mService = ApiUtils.getAPIService(context)
            mService.getFavDoc(pid, sessionid!!,email,"PATIENT").enqueue(object : Callback<GetDoctorsResponse> {
                override fun onFailure(call: Call<GetDoctorsResponse>, t: Throwable) {
                    favourites_progress_bar!!.visibility=View.GONE
                }

                override fun onResponse(call: Call<GetDoctorsResponse>, response: Response<GetDoctorsResponse>) {
                    favourites_progress_bar!!.visibility=View.GONE

                    try {
                        if (response.isSuccessful && response.body() != null && response.body()!!.success) {
                            val resBody = response.body()!!.data!!
                            favdocList.clear()
                            nearbydocList.clear()
                            for (doc in response.body()!!.data!!){
                                Log.e("TAG",doc.fname)
                                val newdoc = NearbyDocElement()
                                newdoc.id = doc.id
                                newdoc.pc_lat = ""
                                newdoc.pc_lng = ""
                                newdoc.distance = ""
                                newdoc.fname = doc.fname
                                newdoc.lname = doc.lname
                                newdoc.degrees = doc.degrees
                                newdoc.experience = doc.experience
                                newdoc.gender = doc.gender ?: ""
                                newdoc.phonecell = doc.phonecell
                                // The reload takes the speciality from physician_type and the city
                                // from the response, where the first load uses description and a
                                // blank city.
                                newdoc.physician_type = doc.physician_type
                                newdoc.rating = doc.rating
                                newdoc.name = ""
                                newdoc.phone = ""
                                newdoc.street = ""
                                // A null city becomes a blank string; facility_name, two lines
                                // down, is copied without that fallback.
                                newdoc.city = doc.city ?: ""
                                newdoc.state = ""
                                newdoc.pos_code = ""
                                newdoc.facility_name = doc.facility_name
                                newdoc.profile_image = doc.profile_image
                                newdoc.image_name = doc.image_name
                                newdoc.status = doc.status
                                nearbydocList.add(newdoc)
                                favdocList.add(doc.id)

                            }

                            // The new adapter gets the context of the old one, which is the
                            // activity that created it, and replaces the old adapter on the shared
                            // list view.
                            val adapter = FavouriteDoctorsAdapter(context, nearbydocList,resBody)
                            lv!!.adapter = adapter


                        }

                        else {
                            val errorBody = response.errorBody()
                            if (errorBody != null) {
                                val jsonObject = JSONObject(errorBody.string())
                            }
                        }

                    } catch (e: Exception) {
                        // As in the activity's loader, any exception while the response is handled
                        // shows the empty-state image.
                        favemimg!!.visibility=View.VISIBLE
                    }

                }
            })
        }
    }
}
