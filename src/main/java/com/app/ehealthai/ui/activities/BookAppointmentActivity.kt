/*
 * Shows booking for the doctor held in DoctorProfileActivity.doctorData. It fetches that doctor's
 * open walk-in and online slots for the date picked on a calendar, stores them with the interval
 * and date in the companion object, and then rebuilds a two-tab pager. Each slot request disables
 * the calendar and shows a progress bar until Retrofit calls back. A heart button changes the
 * doctor's favourite state on the server, and its first state comes from the patient's favourite
 * list matched against docid. Every request sends the stored session id, the user's email and the
 * access type "PATIENT".
 */
package com.app.ehealthai.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.app.ehealthai.R
import com.app.ehealthai.adapters.recyclerViewAdapters.BookAppointmentRecyclerViewAdapter
import com.app.ehealthai.models.responses.DoctorAvailability
import com.app.ehealthai.models.responses.DoctorData
import com.app.ehealthai.models.responses.GetDoctorsResponse
import com.app.ehealthai.models.responses.SetDocFavResponse
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.ui.fragments.BookAppointmentType.BookOnlineFragment
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import com.app.ehealthaidoctor.ui.fragments.BookAppointmentType.BookWalkinFragment
import com.google.android.material.tabs.TabLayout
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener

import java.text.SimpleDateFormat
import java.util.Locale

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BookAppointmentActivity : AppCompatActivity(), BookWalkinFragment.OnFragmentInteractionListener {

    var bookAppointmentRecyclerViewAdapter: BookAppointmentRecyclerViewAdapter? = null

    /**
     * The companion values belong to the class, not to one screen, so each slot response
     * overwrites them for every instance and they stay after the activity closes.
     */
    companion object {
        /**
         * getDoctorOpenSlots refills these lists and sets appointmentDate on every response it
         * gets, while interval changes only on a successful response.
         */
        val openWalkinList = ArrayList<String>()
        val openOnlineList = ArrayList<String>()
        var interval: String = ""
        var appointmentDate: String = ""
    }

    /**
     * Stays 0 until init copies the doctor's id, and getfavdoctors compares the favourite list
     * against this value.
     */
    var docid: Int = 0

    /**
     * True exactly when the favourite icon shows cfavicon, so the click handler uses it to decide
     * whether to add or remove.
     */
    var favchecked: Boolean = false

    var fee: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_appointment)
        fee = intent.getStringExtra("fee")

        // If init throws, for example when no doctor data is set, only a toast is shown, and docid
        // stays 0 so no slots load.
        try {
            findViewById<ImageView>(R.id.home).setOnClickListener {
                val intent = Intent(applicationContext, HomeActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }
            init()
        }catch (e:Exception){
            toast("Error: Try again")
        }

        // The same patient id serves the favourite lookup and both favourite toggles below.
        val patientId = SharedPrefs.getUserData(this)!!.id.toString()

        getfavdoctors(patientId)

        findViewById<ImageView>(R.id.favbtn).setOnClickListener {

                // Adding a favourite updates the icon at once, before the server answers, and
                // SetFavDocStatus undoes it if the call fails.
                if(!favchecked){
                    findViewById<ImageView>(R.id.favbtn).setImageResource(R.drawable.cfavicon)
                    favchecked = true

                    SetFavDocStatus(docid.toString(),patientId,"favourite")
                }
                else{
                    // Removing a favourite asks for confirmation first, and choosing No leaves the
                    // icon and flag unchanged.
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Remove from favourites")
                    builder.setMessage("Are you want to remove this doctor from favourites?")

                    builder.setPositiveButton("Yes"){dialogInterface, which ->

                        findViewById<ImageView>(R.id.favbtn).setImageResource(R.drawable.uncfavicon)
                        favchecked = false
                        SetFavDocStatus(docid.toString(),patientId,"unfavourite")

                    }

                    builder.setNegativeButton("No"){dialogInterface, which ->

                    }
                    val alertDialog: AlertDialog = builder.create()

                    alertDialog.show()
                }

        }
    }

    /**
     * Setting the minimum date to today stops past dates from being picked, and selecting today
     * and requesting its slots fills the tabs before the user touches the calendar. Every later
     * date change sends a new slot request.
     */
    fun init() {
        findViewById<ImageView>(R.id.book_appointment_back_btn).setOnClickListener {
            onBackPressed()
        }

        val docDetails = DoctorProfileActivity.doctorData

        findViewById<TextView>(R.id.booking_doctor_name_text).text =
            "${docDetails!!.fname} ${docDetails.lname}"
        findViewById<TextView>(R.id.booking_doctor_speciality_text).text = docDetails.specialty
        docid = docDetails.id

        findViewById<MaterialCalendarView>(R.id.calender_view)
            .state()
            .edit()
            .setMinimumDate(CalendarDay.today())
            .commit()

        findViewById<MaterialCalendarView>(R.id.calender_view).setSelectedDate(CalendarDay.today())

        //Show TimeSots of todays date initially
        val calDay = CalendarDay.today()
        getDoctorOpenSlots(calDay, docDetails)
        //Show open TimeSlots for selected DATE
        findViewById<MaterialCalendarView>(R.id.calender_view)
            .setOnDateChangedListener { widget, date, selected ->
                getDoctorOpenSlots(date, docDetails)
            }
    }

    /**
     * Formats the day as zero-padded year-month-day with Locale.US so the digits stay ASCII
     * whatever the device locale is.
     */
    fun getDoctorOpenSlots(day: CalendarDay, doctorData: DoctorData) {
        findViewById<ProgressBar>(R.id.booking_progress_bar).visibility = View.VISIBLE
        // Disabling the calendar blocks a second date change while a request runs, and both
        // callbacks enable it again.
        findViewById<MaterialCalendarView>(R.id.calender_view).isEnabled = false

        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val selectedDate = sdf.format(day.date)

        val userData = SharedPrefs.getUserData(this)
        val token = SharedPrefs.getString(this,"sessionid")
        val su = "${userData!!.email}"
        val type = "PATIENT"
        val apiService = ApiUtils.getAPIService(this)
        apiService.getDoctorOpenSlots(
            doctorId = doctorData.id.toString(),
            date = selectedDate,

            Authorization = token!!,
            Useremail = su,
            access_type = type
            ).enqueue(object : Callback<DoctorAvailability> {
            override fun onFailure(call: Call<DoctorAvailability>, t: Throwable) {
                findViewById<MaterialCalendarView>(R.id.calender_view).isEnabled = true
                findViewById<ProgressBar>(R.id.booking_progress_bar).visibility = View.GONE
                toast("Something went wrong")
            }

            override fun onResponse(call: Call<DoctorAvailability>, response: Response<DoctorAvailability>) {
                findViewById<MaterialCalendarView>(R.id.calender_view).isEnabled = true
                findViewById<ProgressBar>(R.id.booking_progress_bar).visibility = View.GONE
                Log.e("Comming"," in response")
                // A response that is successful but has a null body also takes the else branch, so
                // the tabs are rebuilt empty.
                if (response.isSuccessful && response.body()!=null) {
                    // Clearing both lists before the checks below means a date with null or empty
                    // slots shows no slots instead of the previous date's.
                    openWalkinList.clear()
                    openOnlineList.clear()
                    appointmentDate = selectedDate
                    //For interval of time slots
                    interval = (response.body()!!.data!!.interval)

                    //For walkin time slots
                    val walkinSlots = (response.body()!!.data!!.openslots_walkin)
                    //For onlineTime Slot
                    val onlineSlots = (response.body()!!.data!!.openslots_online)

                    if (!walkinSlots.isNullOrEmpty()) {
                        openWalkinList.clear()
                        openWalkinList.addAll(walkinSlots)
                    }
                    if (!onlineSlots.isNullOrEmpty()) {
                        openOnlineList.clear()
                        openOnlineList.addAll(onlineSlots)
                    }

                    // Each call builds a new adapter, so the tab fragments are recreated after the
                    // lists are filled.
                    setupViewPager()

                } else {
                    // On an error response the tabs are rebuilt empty for the date now selected,
                    // not with the previous date's slots.
                    openWalkinList.clear()
                    openOnlineList.clear()
                    appointmentDate = selectedDate
                    setupViewPager()

                }
            }
        })
    }

    /**
     * Links the tabs to the pager and installs a new adapter. It then styles the tab strip, which
     * is the TabLayout's first child, with a grey 3 by 1 pixel divider drawn between the tabs and
     * padded by 10 pixels.
     */
    fun setupViewPager() {
        findViewById<TabLayout>(R.id.set_appt_type_tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.set_appt_type_view_pager))
        val adapter =
            BookAppointmentTypeFragmentAdapter(supportFragmentManager, this)
        findViewById<ViewPager>(R.id.set_appt_type_view_pager).adapter = adapter
        val linearLayout = findViewById<TabLayout>(R.id.set_appt_type_tab_layout)
            .getChildAt(0) as LinearLayout
        linearLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        val drawable = GradientDrawable()
        drawable.setColor(resources.getColor(R.color.grey))
        drawable.setSize(3, 1)
        linearLayout.dividerPadding = 10
        linearLayout.dividerDrawable = drawable
    }

    /**
     * Required by BookWalkinFragment.OnFragmentInteractionListener, and it does nothing here.
     */
    override fun onFragmentInteraction(docExtension: String) {
    }

    /**
     * Any activity started from this one that returns result code 2 closes this screen as well.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == 2)
            finish()
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Position 0 is the walk-in tab and position 1 the online tab. getCount is fixed at 2, so the
     * pager never reaches the else branches.
     */
    inner class BookAppointmentTypeFragmentAdapter(
        fm: FragmentManager, val context: Context
    ) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> BookWalkinFragment()
                1 -> BookOnlineFragment()
                else -> BookWalkinFragment()
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> context.resources.getString(R.string.walkin_VIEWPAGER)
                1 -> context.resources.getString(R.string.online_VIEWPAGER)
                else -> context.resources.getString(R.string.walkin_VIEWPAGER)
            }
        }

        override fun getCount() = 2
    }

        /**
         * Sends the doctor id, the patient id and the action word "favourite" or "unfavourite".
         * The click handler has already changed the icon and favchecked before this call.
         */
        fun SetFavDocStatus(did: String, pid:String, type: String){
            val user = SharedPrefs.getUserData(this)
            val token = SharedPrefs.getString(this,"sessionid")

            val su = "${user!!.email}"
            val am = "PATIENT"

            val aInterface = ApiUtils.getAPIService(this)
            aInterface.SetFavDoc(did,pid,type,token!!,su,am).enqueue(object :
                Callback<SetDocFavResponse> {
                // A failed call puts the icon and flag back to the state before the click.
                override fun onFailure(call: Call<SetDocFavResponse>, t: Throwable) {
                    // For example, a failed "favourite" call sets favchecked to false and shows
                    // uncfavicon again.
                    favchecked = type == "unfavourite"
                    findViewById<ImageView>(R.id.favbtn).setImageResource(if (favchecked) R.drawable.cfavicon else R.drawable.uncfavicon)
                    toast("Something went wrong")
                }

                override fun onResponse(
                    call: Call<SetDocFavResponse>, response: Response<SetDocFavResponse>
                ) {
                    try {
                    // Only a body whose statuscode is "200" counts as success. Any other status
                    // code shows no toast and keeps the icon as it is.
                    if(response.isSuccessful && response.body()!=null && response.body()!!.statuscode!! == "200")
                    {
                        toast("Successful")

                    }
                    else if(response.errorBody() != null)
                    {
                        toast("Error")
                    }}
                    catch (e:Exception)
                    {
                        toast("Error: Try again")
                    }
                }
            })
        }

    /**
     * Loads the patient's favourite doctors and marks the icon as filled when one of them has the
     * id docid. If none matches, the icon keeps its default state.
     */
    fun getfavdoctors(pid:String)
    {
        val user = SharedPrefs.getUserData(this)
        val token = SharedPrefs.getString(this,"sessionid")

        val su = "${user!!.email}"
        val am = "PATIENT"

        val aInterface = ApiUtils.getAPIService(this)
        aInterface.getFavDoc(pid,token!!,su,am).enqueue(object :
            Callback<GetDoctorsResponse> {
            override fun onFailure(call: Call<GetDoctorsResponse>, t: Throwable) {
                    toast("Request Failed")
            }

            override fun onResponse(
                call: Call<GetDoctorsResponse>,
                response: Response<GetDoctorsResponse>
            ) {
                try {
                if(response.isSuccessful && response.body()!=null)
                {
                    if(response.body()!!.success==true)
                    {
                        val list = response.body()!!.data!!

                        for(da in list)
                        {
                            // Stops at the first match, since one matching entry is enough to mark
                            // the doctor as a favourite.
                            if(da.id == docid)
                            {
                                findViewById<ImageView>(R.id.favbtn).setImageResource(R.drawable.cfavicon)
                                favchecked = true

                                break
                            }
                        }

                    }
                }
                else if(response.errorBody() != null)
                {
                    // The error body is read as JSON and its "message" is shown. Bad JSON or a
                    // missing key ends in the empty catch, so nothing is shown.
                    val jObjError = JSONObject(response.errorBody()!!.string())
                    toast(jObjError.getString("message"))
                }}
                catch (e:Exception)
                {

                }
            }
        })
    }

}
