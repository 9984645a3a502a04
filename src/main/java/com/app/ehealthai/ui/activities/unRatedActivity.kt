/*
 * Shows the signed-in patient's appointments on a calendar and splits the appointments of the
 * selected day into walk-in and online tabs. Each onResume clears the collected data and calls
 * init, which reads the patient id and starts an asynchronous fetch. The response callback marks
 * every appointment date on the calendar, fills the two shared lists for today, and installs a
 * date listener that refills them for any tapped day. After each refill the view pager is rebuilt,
 * so its new fragments are created after the lists already hold that day's entries.
 */
package com.app.ehealthai.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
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
import com.app.ehealthaidoctor.ui.fragments.appointmentTypes.OnlineFragment
import com.app.ehealthaidoctor.ui.fragments.appointmentTypes.WalkinFragment
import com.prolificinteractive.materialcalendarview.CalendarDay
import kotlinx.android.synthetic.main.activity_my_appointments.*

import java.text.SimpleDateFormat

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the walk-in fragment's listener so that fragment can attach to this screen; the
 * callback has an empty body.
 */
class unRatedActivity : AppCompatActivity(), WalkinFragment.OnFragmentInteractionListener {


    /**
     * Field declarations
     * */
    var patientId: String = "0"

    /**
     * One entry per appointment, in response order, used both for the calendar dots and as a quick
     * membership test before scanning bookings.
     */
    val calendarDays = arrayListOf<CalendarDay>()
    val bookingList = arrayListOf<MyAppointmentDetails>()
    companion object {
        // Kept in the companion object, so the two lists are shared by every instance and
        // reachable without an activity reference; each refill clears them before adding.
        val walkinList = arrayListOf<MyAppointmentDetails>()
        val onlineList = arrayListOf<MyAppointmentDetails>()
    }



    /**
     * onCreate method
     * @param savedInstanceState
     * */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_appointments)
    }


    /**
     * Requires stored user data, since the forced unwrap throws when none is saved. The try
     * catches a non-numeric id in toInt and any error raised while the request is being queued,
     * but not errors inside the later callbacks.
     */
    fun init() {
        patientId = SharedPrefs.getUserData(this)!!.id.toString()

        my_appointment_back_btn.setOnClickListener {
            onBackPressed()
        }

        try {
            getMyAppointments(patientId.toInt())
        } catch (exception: Exception) {
            toast(this, "Error: Try again")
        }
    }

    /**
     * Get Patients appointments
     * @param {patient id}
     * */
    private fun getMyAppointments(patientId: Int) {
        // The request passes the stored email as the token argument, with the saved session id and
        // the fixed role string.
        val token = SharedPrefs.getUserData(this)!!.email.toString()
        val sessionId = SharedPrefs.getString(this, "sessionid")!!


        ApiUtils.getAPIService(this).getMyAppointments(patientId.toString(), sessionId, token, "PATIENT")
            .enqueue(object : Callback<MyAppointmentsResponse> {
                override fun onFailure(call: Call<MyAppointmentsResponse>, t: Throwable) {
                    toast(this@unRatedActivity, "Something went wrong")
                }

                override fun onResponse(
                    call: Call<MyAppointmentsResponse>,
                    response: Response<MyAppointmentsResponse>
                ) {
                    if (response.isSuccessful) {
                        val appointmentResponse = response.body()!!

                        if (appointmentResponse.data.list.isNotEmpty()) {

                            // Cleared only on the non-empty path; onResume has already emptied
                            // them before init runs.
                            onlineList.clear()
                            walkinList.clear()

                            bookingList.addAll(appointmentResponse.data.list)


                            for (i in appointmentResponse.data.list.indices){
                                // Expects apptdate as year-month-day numbers joined by hyphens,
                                // for example a month part "03" becomes apptMonth 2 before
                                // CalendarDay.from.
                                val apptDates = appointmentResponse.data.list[i].apptdate.split("-")
                                var apptYear = apptDates[0].toInt()
                                var apptMonth = apptDates[1].toInt() - 1
                                val apptDay = apptDates[2].toInt()

                                val calendarDay = CalendarDay.from(apptYear, apptMonth, apptDay)

                                calendarDays.add(calendarDay)
                            }

                            // One decorator draws the primary colour on all collected days.
                            my_appointments_calender_view.addDecorator(
                                EventDecorator(
                                    resources.getColor(R.color
                                        .colorPrimary),
                                    calendarDays
                                )
                            )

                            my_appointments_calender_view.setSelectedDate(CalendarDay.today())

                            val today = CalendarDay.today()

                            val todayList = arrayListOf<MyAppointmentDetails>()

                            // The contains check skips the scan on days with no appointment; the
                            // scan then matches bookings by exact string equality against the day
                            // formatted as yyyy-MM-dd, so apptdate must use the same zero-padded
                            // form.
                            if(calendarDays.contains(today)){

                                todayList.clear()

                                for (i in bookingList.indices){

                                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                                    val selectedDateString: String =
                                        sdf.format(today.date)

                                    if (selectedDateString == bookingList[i].apptdate){
                                        todayList.add(bookingList[i])
                                    }
                                }
                            }


                            if(todayList.isNotEmpty()){


                                for (i in todayList.indices){
                                    // Only the exact value "online" goes to the online list; any
                                    // other type, including a different case, is counted as
                                    // walk-in.
                                    if (todayList[i].pc_appt_type == "online"){
                                        onlineList.add(todayList[i])
                                    }else{
                                        walkinList.add(todayList[i])
                                    }
                                }
                            }

                            // Runs on every date tap: it empties todayList and both shared lists,
                            // repeats the same match-and-split for the tapped date, then rebuilds
                            // the pager so the tabs show that day.
                            my_appointments_calender_view.setOnDateChangedListener { widget, date, selected ->

                                todayList.clear()
                                onlineList.clear()
                                walkinList.clear()

                                if(calendarDays.contains(date)){
                                    for (i in bookingList.indices){

                                        val sdf = SimpleDateFormat("yyyy-MM-dd")
                                        val selectedDateString: String =
                                            sdf.format(date.date)
                                        if (selectedDateString == bookingList[i].apptdate){
                                            todayList.add(bookingList[i])
                                        }
                                    }
                                }

                                if(todayList.isNotEmpty()){

                                    for (i in todayList.indices){
                                        if (todayList[i].pc_appt_type == "online"){
                                            onlineList.add(todayList[i])
                                        }else{
                                            walkinList.add(todayList[i])
                                        }
                                    }
                                }

                                setupViewPager()
                            }

                        } else {
                            toast(this@unRatedActivity, "No Appointments Found")
                        }
                    } else {
                        toast(this@unRatedActivity, "No Appointments Found")
                    }


                    // Runs on both the empty and the unsuccessful path too, so the tabs appear
                    // even when the lists stay empty.
                    setupViewPager()
                }
            })
    }

    /**
     * Builds a new adapter on every call, replacing the previous pager contents with freshly
     * created fragments.
     */
    fun setupViewPager() {
        appt_type_tab_layout.setupWithViewPager(appt_type_view_pager)
        val adapter =
            AppointmentTypeFragmentAdapter(
                supportFragmentManager,
                this
            )
        appt_type_view_pager.adapter = adapter

        // The tab layout's first child holds the tab views; a 3 by 1 grey drawable with 10 pixels
        // of padding draws a thin divider between the two tabs.
        val linearLayout = appt_type_tab_layout.getChildAt(0) as LinearLayout
        linearLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        val drawable = GradientDrawable()
        drawable.setColor(resources.getColor(R.color.grey))
        drawable.setSize(3, 1)
        linearLayout.dividerPadding = 10
        linearLayout.dividerDrawable = drawable
    }

    /**
     * Adapter
     * Fragment adapter for the tab layout
     * */
    inner class AppointmentTypeFragmentAdapter(
        fm: FragmentManager, val context: Context) :
        FragmentStatePagerAdapter(fm) {
        /**
         * Exactly two pages: position 0 walk-in, position 1 online.
         */
        override fun getCount(): Int {
            return 2
        }

        override fun getItem(position: Int): Fragment {
            // Positions outside 0 and 1 fall back to the walk-in fragment, matching the title
            // fallback below.
            return when (position) {
                0 ->
                    WalkinFragment()
                1 ->
                    OnlineFragment()
                else ->
                    WalkinFragment()
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 ->
                    context.resources.getString(R.string.walkin_VIEWPAGER)
                1 ->
                    context.resources.getString(R.string.online_VIEWPAGER)
                else ->
                    context.resources.getString(R.string.walkin_VIEWPAGER)
            }
        }
    }


    /**
     * Finishes the screen when the result code is 2
     * */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result code of 2 from any launched screen closes this one; the super call still runs
        // afterwards.
        if (resultCode == 2) {
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    override fun onResume() {
        super.onResume()

        // Emptied before init so a returning user does not get duplicate bookings or calendar days
        // from the previous fetch.
        calendarDays.clear()
        bookingList.clear()
        onlineList.clear()
        walkinList.clear()

        init()
    }

    override fun onFragmentInteraction(docExtension: String) {

    }


}
