/*
 * Shows the signed-in patient's appointments on a calendar and in a one-page tab pager, using data
 * fetched once from the server. The fetched bookings are kept in bookingList. filterAppointments
 * copies the matching ones into the shared walkinList, and setupViewPager then sets a new pager
 * adapter. Two buttons pick the status tab (open or closed) and a radio group picks the type (all,
 * online or walk-in); each change refilters at once, and so does onResume. Tapping a calendar day
 * replaces walkinList with that day's bookings until the next filter change.
 */
package com.app.ehealthai.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.app.ehealthai.R
import com.app.ehealthai.models.EventDecorator
import com.app.ehealthai.models.responses.MyAppointmentDetails
import com.app.ehealthai.models.responses.MyAppointmentsResponse
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import com.app.ehealthaidoctor.ui.fragments.appointmentTypes.WalkinFragment
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import kotlinx.android.synthetic.main.activity_my_appointments_new.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyAppointmentsActivityNew : AppCompatActivity(), WalkinFragment.OnFragmentInteractionListener {
    /**
     * Bookings whose apptdate text equals the calendar day last tapped; rebuilt on every tap.
     */
    val selectedList = ArrayList<MyAppointmentDetails>()
    /**
     * Either "open" or "closed", set by the upa and ra buttons; the screen starts on the open tab.
     */
    var statusFilter = "open"
    /**
     * One of "all", "online" or "walkin", set from the radio group.
     */
    var typeFilter = "all"
    /**
     * The stored user's id as text; init overwrites the "0" before the request is sent.
     */
    var patientId = "0"

    /**
     * Gets one entry per fetched booking, used both to mark days on the calendar and to test
     * whether a tapped day has bookings.
     */
    val calendarDays = ArrayList<CalendarDay>()
    /**
     * Every booking from the last non-empty response; the filters only read from it.
     */
    val bookingList = ArrayList<MyAppointmentDetails>()

    val selectedDay: CalendarDay = CalendarDay.today()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_appointments_new)
        try {
            // A missing extra falls back to an empty string, which gives the plain title; any
            // exception here also leaves the plain title.
            csquery = intent.getStringExtra("csquery") ?: ""
            if (csquery == "") {
                my_appointment_t_text.text = "My Appointments"
            } else {
                my_appointment_t_text.text = "Select Appointment"
            }
        } catch (e: Exception) {
            my_appointment_t_text.text = "My Appointments"
        }

        // upa selects the open tab: it takes the active style, ra takes the inactive one, and the
        // list is refiltered with the current type.
        upa.setOnClickListener {
            upa.background = resources.getDrawable(R.drawable.btn_active)
            upa.setTextColor(resources.getColor(R.color.white))
            ra.background = resources.getDrawable(R.drawable.btn_deactive)
            ra.setTextColor(resources.getColor(R.color.red))
            statusFilter = "open"
            filterAppointments(typeFilter, statusFilter)
        }
        // ra mirrors upa for the closed tab.
        ra.setOnClickListener {
            ra.background = resources.getDrawable(R.drawable.btn_active)
            ra.setTextColor(resources.getColor(R.color.white))
            upa.background = resources.getDrawable(R.drawable.btn_deactive)
            upa.setTextColor(resources.getColor(R.color.red))
            statusFilter = "closed"
            filterAppointments(typeFilter, statusFilter)
        }
        // Reads the checked id rather than the callback arguments; an id other than the three
        // listed leaves typeFilter unchanged and does not refilter.
        radiog.setOnCheckedChangeListener { _, _ ->
            when (radiog.checkedRadioButtonId) {
                R.id.all -> {
                    typeFilter = "all"
                    filterAppointments(typeFilter, statusFilter)
                }

                R.id.online -> {
                    typeFilter = "online"
                    filterAppointments(typeFilter, statusFilter)
                }
                R.id.walkin -> {
                    typeFilter = "walkin"
                    filterAppointments(typeFilter, statusFilter)
                }

            }
        }

        // A null stored user or session id throws from a !! inside init or getMyAppointments and
        // ends here as a toast, with no request sent.
        try {
            init()
        } catch (e: Exception) {
            toast(this, "Error: Try again")
        }


    }

    /**
     * Rebuilds walkinList from bookingList using the status tab (statusFilter) and the type radio
     * (typeFilter). The two filter arguments shadow the fields of the same names.
     */
    fun filterAppointments(typeFilter: String, statusFilter: String) {
        // Cleared first so each call holds only the filter result, which replaces any earlier day
        // selection.
        walkinList.clear()
        for (i in 0 until bookingList.size) {

            val bookingDate = bookingList[i].apptdate
            Log.e("bookingDate", bookingDate.toString())

            val formatter = SimpleDateFormat("dd-MM-yyyy")
            val date = Date()
            val todayText = formatter.format(date)
            // Formatting today as dd-MM-yyyy and parsing it back drops the time of day, so
            // todayDate is midnight today and compares equal to a booking dated today, which is
            // also parsed to midnight.
            val todayDate = SimpleDateFormat("dd-MM-yyyy").parse(todayText.toString())
            // apptdate is expected as yyyy-MM-dd; text that cannot be parsed this way makes parse
            // throw ParseException.
            val appointmentDate = SimpleDateFormat("yyyy-MM-dd").parse(bookingDate.toString())


            if (typeFilter == "all") {
                if (statusFilter == "open") {
                    // Open means status "open" and dated today or later, since compareTo is <= 0
                    // when today is not after the appointment. The closed branch is the exact
                    // negation, so under one type filter each booking lands in exactly one tab;
                    // for example, an "open" booking dated yesterday shows under closed.
                    if (bookingList[i].apptstatus == "open" && todayDate.compareTo(appointmentDate) <= 0) {
                        walkinList.add(bookingList[i])
                    }
                } else {
                    if (bookingList[i].apptstatus != "open" || todayDate.compareTo(appointmentDate) > 0) {
                        walkinList.add(bookingList[i])
                    }
                }
            } else if (typeFilter == "walkin") {
                if (statusFilter == "open") {
                    // Walk-in is any type other than "online", so an empty or unknown type counts
                    // as walk-in.
                    if (bookingList[i].apptstatus == "open" && todayDate.compareTo(appointmentDate) <= 0 && bookingList[i].pc_appt_type != "online") {
                        Log.e("data", "coming")
                        walkinList.add(bookingList[i])
                    }
                } else {
                    if ((bookingList[i].apptstatus != "open" || todayDate.compareTo(appointmentDate) > 0) && bookingList[i].pc_appt_type != "online") {
                        Log.e("data", "coming yes")
                        walkinList.add(bookingList[i])
                    }

                }
            } else if (typeFilter == "online") {
                Log.e("Todaydate", todayDate.toString())
                Log.e("Commingdate", appointmentDate.toString())

                if (statusFilter == "open") {
                    // Online requires pc_appt_type to equal "online" exactly; otherwise the same
                    // date and status rules as above apply.
                    if (bookingList[i].apptstatus == "open" && todayDate.compareTo(appointmentDate) <= 0 && bookingList[i].pc_appt_type == "online") {
                        Log.e("data", "coming")
                        walkinList.add(bookingList[i])
                    }
                } else {
                    if ((bookingList[i].apptstatus != "open" || todayDate.compareTo(appointmentDate) > 0) && bookingList[i].pc_appt_type == "online") {
                        Log.e("data", "coming")
                        walkinList.add(bookingList[i])
                    }

                }
            }
            setupViewPager()

        }

    }

    fun init() {
        val user = SharedPrefs.getUserData(this)
        // Throws if no user is stored; the catch in onCreate turns that into a toast.
        patientId = user!!.id.toString()
        my_appointment_back_btn.setOnClickListener { onBackPressed() }

        try {
            getMyAppointments(patientId.toInt())
        } catch (e: Exception) {
            toast(this, "Error: Try again")

        }
    }

    private fun getMyAppointments(patientid: Int) {
        val userData = SharedPrefs.getUserData(this@MyAppointmentsActivityNew)
        val sessionId = SharedPrefs.getString(this@MyAppointmentsActivityNew, "sessionid")
        val email = userData!!.email.toString()
        val apiService = ApiUtils.getAPIService(this@MyAppointmentsActivityNew)
        // Sends the id, the stored session id and the user's email with the fixed role "PATIENT";
        // the call runs asynchronously and the callback below fills the lists.
        val call = apiService.getMyAppointments(patientid.toString(), sessionId!!, email, "PATIENT")
        call.enqueue(object : Callback<MyAppointmentsResponse> {

            override fun onResponse(call: Call<MyAppointmentsResponse>, response: Response<MyAppointmentsResponse>) {
                if (response.isSuccessful) {
                    // An empty list keeps the previous bookings and shows a toast; a non-empty one
                    // replaces bookingList and walkinList.
                    if (!response.body()!!.data.list.isEmpty()) {
                        walkinList.clear()
                        bookingList.clear()

                        for (i in 0 until response.body()!!.data.list.size) {
                            Log.e("STATUS ", response.body()!!.data.list[i].apptstatus)
                            bookingList.add(response.body()!!.data.list[i])

                            // Expects apptdate as yyyy-MM-dd: part 0 is the year, part 1 the month
                            // (03 becomes 2 below) and part 2 the day.
                            val dateParts = response.body()!!.data.list[i].apptdate.split("-")

                            // Calendar months are zero-based
                            val calendarDay = CalendarDay.from(dateParts[0].toInt(), dateParts[1].toInt() - 1, dateParts[2].toInt())
                            calendarDays.add(calendarDay)

                        }

                        // Marks every fetched day on the calendar in the primary color.
                        val eventDecorator = EventDecorator(resources.getColor(R.color.colorPrimary), calendarDays)
                        my_appointments_calender_view.addDecorator(eventDecorator)

                        my_appointments_calender_view.setSelectedDate(CalendarDay.today())


                        // A tap narrows the list to bookings whose apptdate text equals the tapped
                        // day formatted as yyyy-MM-dd, ignoring both filters; a day with no
                        // bookings gives an empty list.
                        my_appointments_calender_view.setOnDateChangedListener(OnDateSelectedListener { widget, date, selected ->

                            selectedList.clear()
                            if (calendarDays.contains(date)) {
                                for (i in bookingList.indices) {
                                    if (SimpleDateFormat("yyyy-MM-dd").format(date.date) == bookingList[i].apptdate) {
                                        selectedList.add(bookingList[i])
                                    }
                                }
                            }
                            if (!selectedList.isEmpty()) {
                                for (i in 0 until selectedList.size) {
                                    if (selectedList[i].pc_appt_type.equals("online")) {

                                    }

                                }

                            }

                            // The list shows the tapped day's bookings.
                            walkinList.clear()
                            walkinList.addAll(selectedList)

                            setupViewPager()

                        })


                    } else {
                        toast(this@MyAppointmentsActivityNew, "No Appointments Found")
                    }
                } else {
                    toast(this@MyAppointmentsActivityNew, "No Appointments Found")
                }
                // Runs for both successful and unsuccessful responses, so the list follows the
                // current filters; after an unsuccessful one, bookingList still holds whatever it
                // held before.
                filterAppointments(typeFilter, statusFilter)
                setupViewPager()
            }

            // Network or parse failures only show a toast; the lists are left as they were.
            override fun onFailure(call: Call<MyAppointmentsResponse>, t: Throwable) {
                toast(this@MyAppointmentsActivityNew, "Something went wrong")
            }

        })
    }

    fun setupViewPager() {
        // Sets a new adapter on each call instead of reusing the previous one.
        appt_type_tab_layout.setupWithViewPager(appt_type_view_pager)

        val adapter = AppointmentTypeFragmentAdapter(supportFragmentManager, this)
        appt_type_view_pager.adapter = adapter
        // Child 0 of the tab layout is taken as its tab strip; a grey divider 3 px wide, with 10
        // px padding, is set between tabs.
        val linearLayout = appt_type_tab_layout.getChildAt(0) as LinearLayout
        linearLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        val drawable = GradientDrawable()
        drawable.setColor(resources.getColor(R.color.grey))
        drawable.setSize(3, 1)
        linearLayout.dividerPadding = 10
        linearLayout.dividerDrawable = drawable
    }

    /**
     * Serves a single page: getCount returns 1, so only position 0 is requested, and both branches
     * build the same WalkinFragment.
     */
    inner class AppointmentTypeFragmentAdapter(fm: FragmentManager, val context: Context) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> WalkinFragment()
                else -> WalkinFragment()
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> context.resources.getString(R.string.walkin_VIEWPAGER)
                else -> context.resources.getString(R.string.walkin_VIEWPAGER)
            }
        }


        override fun getCount(): Int {

            return 1
        }
    }

    companion object {

        /**
         * Set from the launching intent's "csquery" extra in onCreate; empty picks the "My
         * Appointments" title, anything else "Select Appointment". Because it lives in the
         * companion, every instance shares it.
         */
        var csquery = ""
        /**
         * Shared through the companion object rather than per instance; filterAppointments clears and refills
         * it every time a filter changes.
         */
        val walkinList = ArrayList<MyAppointmentDetails>()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Result code 2 from a started activity closes this screen too; other codes keep it open.
        if (resultCode == 2) {
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    override fun onResume() {
        super.onResume()
        // Reapplies the filters on every return to the screen, which drops a calendar-day
        // selection; before the response has filled bookingList, this only clears walkinList.
        filterAppointments(typeFilter, statusFilter)
    }

    override fun onFragmentInteraction(docExtension: String) {

    }
}
