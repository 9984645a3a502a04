/*
 * Shows one doctor's profile from the shared doctorData, lets the patient mark the doctor as a
 * favourite, lists the doctor's feedback and starts booking. onCreate reads the chosen slot from
 * the extras and asks the server for the patient's favourites to set the heart icon. It then wires
 * the bio and feedback tabs, fills the views and the booking button through init, and requests the
 * feedback list. Favourite changes are optimistic: the icon and favchecked change at once,
 * SetFavDocStatus sends the change, and revertFav undoes it when the server does not store it.
 * doctorData must be set before this screen starts, because nearly every step dereferences it with
 * !!.
 */
package com.app.ehealthai.ui.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.ehealthai.R
import com.app.ehealthai.adapters.recyclerViewAdapters.FeedbackRecyclerViewAdapter
import com.app.ehealthai.models.responses.DoctorData
import com.app.ehealthai.models.responses.DoctorFeedbackResponse
import com.app.ehealthai.models.responses.GetDoctorsResponse
import com.app.ehealthai.models.responses.SetDocFavResponse
import com.app.ehealthai.models.responses.UserData
import com.app.ehealthai.models.responses.rating
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.convertTimeFormat
import com.app.ehealthai.utils.toast
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_doctor_profile.*
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar

class DoctorProfileActivity : AppCompatActivity() {
    /**
     * The slot chosen on the search list, read from the extras. The booking handler splits time
     * ("HH:mm") on ":" and parses interval with toInt(); with no time it opens the calendar
     * instead.
     */
    var time = ""
    /**
     * Booking date of the chosen slot; it is passed on unchanged as appointmentDate.
     */
    var date = ""
    var aptype = ""
    /**
     * Appointment length in minutes, as text; the booking handler adds it to time to get the end
     * of the slot.
     */
    var interval = ""
    /**
     * Replaced by a new adapter each time a feedback response with a body arrives.
     */
    var feedbackViewAdapter: FeedbackRecyclerViewAdapter? = null
    /**
     * Forwarded unchanged to whichever booking screen the button opens.
     */
    var free = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doctor_profile)
        // The slot chosen on the search list, as its callers send it (none from other screens).
        time = intent.getStringExtra("time") ?: ""
        date = intent.getStringExtra("date") ?: ""
        aptype = intent.getStringExtra("aptype") ?: ""
        interval = intent.getStringExtra("interval") ?: ""
        free = intent.getStringExtra("free") ?: ""
        // Stored user data is required here; if none is stored, !! throws and the screen fails to
        // open.
        val user: UserData = SharedPrefs.getUserData(this)!!
        val pid: String = user.id.toString()

        // Runs asynchronously; its callback compares ids with doctorData, which the caller set
        // before launch.
        getfavdoctors(pid)
        favbtn.setOnClickListener {
            // Adding happens without asking, while removing asks for confirmation first; choosing
            // "No" leaves both the icon and favchecked as they were.
            if (!favchecked) {
                favbtn.setImageResource(R.drawable.cfavicon)
                favchecked = true
                SetFavDocStatus(doctorData!!.id.toString(), pid, "favourite")
            } else {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Remove from favourites")
                builder.setMessage("Are you want to remove this doctor from favourites?")
                builder.setPositiveButton("Yes") { _, _ ->
                    favbtn.setImageResource(R.drawable.uncfavicon)
                    favchecked = false
                    SetFavDocStatus(doctorData!!.id.toString(), pid, "unfavourite")
                }
                builder.setNegativeButton("No") { _, _ -> }
                val dialog = builder.create()
                dialog.show()
            }
        }
        // The two tabs swap backgrounds, text colours and layout visibility; INVISIBLE keeps the
        // hidden layout's space in the layout.
        bio.setOnClickListener {
            bio.background=resources.getDrawable(R.drawable.bio_btnactive)
            feedback.background=resources.getDrawable(R.drawable.feed_btn)
            feedback.setTextColor(resources.getColor(R.color.red))
            bio.setTextColor(resources.getColor(R.color.white))
            bio_layout!!.visibility=View.VISIBLE
            feed_layout!!.visibility=View.INVISIBLE
        }
        feedback.setOnClickListener {
            bio.background=resources.getDrawable(R.drawable.bio_btn)
            feedback.background=resources.getDrawable(R.drawable.feed_btnactive)
            feedback.setTextColor(resources.getColor(R.color.white))
            bio.setTextColor(resources.getColor(R.color.red))
            bio_layout!!.visibility=View.INVISIBLE
            feed_layout!!.visibility=View.VISIBLE
        }
        // An exception from init or from starting the rating request is reported as a toast, and
        // onCreate carries on with the steps below.
        try {
            init()
            getRatingList(doctorData!!.id.toString())
        }
        catch (e:Exception){
            toast("Error: Try again1")
        }
        // Falls back to the description when there is no specialty. init has already filled
        // doctor_speciality, so this value is used by the booking button, which reads specialty
        // when clicked.
        if (doctorData!!.specialty==null) {
            doctorData!!.specialty = doctorData!!.description
        }
        facilitydetails.text =doctorData!!.facility_name
        // The about text comes from the intent extra, not from doctorData.
        about_details.text=intent.getStringExtra("about")
    }

    fun init() {
        review_recycler_view.layoutManager = LinearLayoutManager(this)

        doctor_name.text ="${doctorData!!.fname} ${doctorData!!.lname}"
        doctor_desc.text = doctorData!!.description
        doctor_speciality.text = doctorData!!.specialty
        clinical_interests.text = doctorData!!.degrees
        facility.text = doctorData!!.facility_name
        speciality_experience.text = doctorData!!.experience
        rating.rating = doctorData!!.rating.toFloat()
        // The image is loaded only when a file name exists; the URL is the profilepicd string
        // resource followed by that name, and doctor_icon is shown while it loads.
        if(doctorData!!.image_name!=null && doctorData!!.image_name!="")
        Picasso.get().load(resources.getString(R.string.profilepicd)+doctorData!!.image_name).placeholder(resources.getDrawable(R.drawable.doctor_icon)).into(
            doctor_image
        )
        doctor_profile_back_btn.setOnClickListener {
            onBackPressed()
        }

        // The fee is read from the first fee entry. If either read throws, for example on an empty
        // list, fee becomes "0" and currency stays "Rs".
        see_doctor_btn.setOnClickListener {
            var fee=""
            var currency="Rs"
            try{
                fee = doctorData!!.fee[0].fee_amount
                currency = doctorData!!.fee[0].symbol
            }
            catch(e:Exception) {
                fee = "0"
            }

            // Without a slot chosen on the list, the slot is picked on the booking calendar.
            if (time == "") {
                startActivity(Intent(this, BookAppointmentActivity::class.java).putExtra("fee", fee).putExtra("free", free))
                return@setOnClickListener
            }
            // end of the slot = start time plus the appointment interval in minutes
            val arr: List<String> = time.split(":")
            val outputFormat: DateFormat = SimpleDateFormat("HH:mm")
            val cal: Calendar = Calendar.getInstance()
            // time must be "HH:mm" and interval a whole number, or toInt throws here. For example,
            // "09:30" with interval "15" gives 09:45, and "23:50" with "20" gives "00:10", because
            // the output format keeps only hours and minutes.
            cal.set(Calendar.HOUR_OF_DAY, arr[0].toInt())
            cal.set(Calendar.MINUTE, arr[1].toInt())
            cal.add(Calendar.MINUTE, interval.toInt())
            val newTime: String = outputFormat.format(cal.time)
            val t1=time.convertTimeFormat(null)
            val t2=newTime.convertTimeFormat(null)
            val wholetime=t1+" - "+t2
            // The confirmation screen gets the raw startTime and interval as well as the formatted
            // wholeTime range, along with the doctor, facility, location and fee fields.
            startActivity(
                Intent(this, AppointmentConfirmationActivity::class.java).putExtra(
                    "doctorId", doctorData!!.id.toString()
                ).putExtra("doctorName",doctor_name.text.toString()).putExtra("appointmentDate",date).putExtra("facilityId", doctorData!!.facility_id.toString()).putExtra("specialtyId", doctorData!!.specialty_id.toString()).putExtra("facilityName",doctorData!!.facility_name).putExtra("startTime",time).putExtra("interval",interval).putExtra("wholeTime",wholetime).putExtra("doctor_speciality",doctorData!!.specialty).putExtra("appType",aptype).putExtra("lat",doctorData!!.pc_lat).putExtra("lon",doctorData!!.pc_lng).putExtra("fee",fee).putExtra("currency",currency).putExtra("free",free)

            )
        }

    }
    /**
     * Fetches feedback for doctor did, using the stored session id and email with the role
     * "PATIENT". Retrofit delivers the callback on the main thread, so the views can be updated
     * directly.
     */
    private fun getRatingList(did: String) {
        val user: UserData = SharedPrefs.getUserData(this)!!
        var sessionid:String=SharedPrefs.getString(this,"sessionid")!!
        var uemail:String=user.email.toString()
        val api = ApiUtils.getAPIService(this)
        api.FeedbackRequestt(did,sessionid,uemail,"PATIENT")
            .enqueue(object : Callback<DoctorFeedbackResponse> {
                override fun onFailure(call: Call<DoctorFeedbackResponse>, t: Throwable) {
                    Toast.makeText(this@DoctorProfileActivity, "Something went wrong", Toast.LENGTH_SHORT)
                        .show()
                }

                override fun onResponse(
                    call: Call<DoctorFeedbackResponse>,
                    response: Response<DoctorFeedbackResponse>
                ) {
                    try {
                        if (response.body() != null) {
                            // A null data or rating throws here and ends in the catch below, which
                            // shows a toast.
                            val res = response.body()!!.data!!.rating.toString()
                            Log.e("resonse",res)
                            // The empty lambda gives feedback rows no click action.
                            feedbackViewAdapter=FeedbackRecyclerViewAdapter(this@DoctorProfileActivity,response.body()!!.data!!.rating!!,{})
                            review_recycler_view.adapter = feedbackViewAdapter
                        }
                        else if (response.body()!=null&&response.body()!!.data!!.rating!!.isEmpty()){
                            return
                        }
                        else {
                            // With no body, the list stays empty, the empty-state text is shown,
                            // and the toast carries the "message" field of the JSON error body.
                            no_doctors_text.visibility = View.VISIBLE
                            val jObjError = JSONObject(response.errorBody()!!.string())
                            toast(jObjError.getString("message"))
                        }

                    } catch (e: Exception) {
                        toast("Error: Try again")
                        Log.e("eroor",e.toString())
                    }
                }
            })
    }
    /**
     * Mirrors the heart icon. It is set by the click handler, by getfavdoctors when the doctor is
     * found, and by revertFav.
     */
    var favchecked=false
    companion object{
        /**
         * Shared across instances: callers store the doctor here before starting this screen, and
         * every method reads it from here.
         */
        var doctorData: DoctorData?=null
        var ratingData:rating?=null
    }
    /**
     * type is "favourite" or "unfavourite"; by the time this is called, the icon and favchecked
     * already show the requested state.
     */
    fun SetFavDocStatus(did: String,pid: String,type:String) {
        val user: UserData = SharedPrefs.getUserData(this)!!
        var sessionid:String=SharedPrefs.getString(this,"sessionid")!!
        var uemail:String=user.email.toString()
        val api = ApiUtils.getAPIService(this)
        api.SetFavDoc(did,pid,type,sessionid,uemail,"PATIENT")
            .enqueue(object : Callback<SetDocFavResponse> {
                override fun onFailure(call: Call<SetDocFavResponse>, t: Throwable) {
                    Toast.makeText(this@DoctorProfileActivity, "Something went wrong", Toast.LENGTH_SHORT)
                        .show()
                    revertFav(type)
                }

                override fun onResponse(
                    call: Call<SetDocFavResponse>,
                    response: Response<SetDocFavResponse>
                ) {
                    try {
                        // The change counts as stored only when the HTTP call succeeds and
                        // statuscode is "200". The toast text follows favchecked, which already
                        // holds the new state.
                        if (response.isSuccessful && response.body() != null) {
                           if(response.body()!!.statuscode!! == "200"){
                            if(favchecked){
                                toast("Added to favourite doctor list")
                            }
                            else{
                                toast("Removed from favourite doctor list")
                            }
                           }
                           else revertFav(type)
                        }
                        else if (response.errorBody()!=null) {
                            toast("Error")
                            revertFav(type)
                        }

                    } catch (e: Exception) {
                        // An exception while handling the response only shows a toast; the icon
                        // keeps the requested state.
                        toast("Error: Try again")
                    }
                }
            })
    }
    /** Puts the icon and favchecked back to the state before a change that the server did not store. */
    private fun revertFav(type: String) {
        // For example, a failed "favourite" sets favchecked to false with the empty icon, and a
        // failed "unfavourite" sets it to true with the filled icon.
        favchecked = type == "unfavourite"
        favbtn.setImageResource(if (favchecked) R.drawable.cfavicon else R.drawable.uncfavicon)
    }
    /**
     * Fetches the patient's favourite doctors and fills the heart when doctorData's id is in the
     * list. If the doctor is absent, favchecked stays false and the icon is left as the layout
     * sets it.
     */
    fun getfavdoctors(pid: String) {
        val user: UserData = SharedPrefs.getUserData(this)!!
        var sessionid:String=SharedPrefs.getString(this,"sessionid")!!
        var uemail:String=user.email.toString()
        val api = ApiUtils.getAPIService(this)
        api.getFavDoc(pid,sessionid,uemail,"PATIENT")
            .enqueue(object : Callback<GetDoctorsResponse?> {
                override fun onFailure(call: Call<GetDoctorsResponse?>, t: Throwable) {
                    toast("Request Failed")
                }
                override fun onResponse(
                    call: Call<GetDoctorsResponse?>,
                    response: Response<GetDoctorsResponse?>
                ) {
                    try {
                        if (response.isSuccessful && response.body() != null) {
                            if (response.body()!!.success == true) {
                                for (i in response.body()!!.data!!) {
                                         // Stops at the first matching id, so duplicates in the
                                         // list do not matter.
                                         if(i.id==doctorData!!.id){
                                             favbtn.setImageResource(R.drawable.cfavicon)
                                             favchecked=true
                                             return
                                        }
                                    }

                                }
                            }
                        else if (response.errorBody()!=null) {
                            // On an HTTP error the server's "message" is shown. Exceptions,
                            // including a missing message, are swallowed by the empty catch below.
                            val jObjError = JSONObject(response.errorBody()!!.string())
                            toast(jObjError.getString("message"))
                        }

                    } catch (e: Exception) {
                        }

                }
            })
    }
}
