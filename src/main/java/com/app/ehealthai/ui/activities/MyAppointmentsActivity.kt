/*
 * Shows the patient's appointments on a calendar and in a two-tab pager of walk-in and online
 * appointments. Each onResume clears all four lists and calls init, which reads the stored user,
 * wires the back button and sends the appointments request. MyAppointmentsCallback then fills
 * bookingList and calendarDays here and the shared companion lists walkinList and onlineList, and
 * calls setupViewPager to build the tabs.
 */
package com.app.ehealthai.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.app.ehealthai.R
import com.app.ehealthai.models.responses.MyAppointmentDetails
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import com.app.ehealthaidoctor.ui.fragments.appointmentTypes.OnlineFragment
import com.app.ehealthaidoctor.ui.fragments.appointmentTypes.WalkinFragment
import com.google.android.material.tabs.TabLayout
import com.prolificinteractive.materialcalendarview.CalendarDay

class MyAppointmentsActivity : AppCompatActivity(), WalkinFragment.OnFragmentInteractionListener {

    /**
     * Held as a string and "0" until init reads the stored user's id.
     */
    var patientId = "0"
    /**
     * Filled by the callback with one day per booking; it marks the calendar and tells whether a
     * chosen date has bookings.
     */
    val calendarDays = ArrayList<CalendarDay>()
    val bookingList = ArrayList<MyAppointmentDetails>()

    /**
     * These lists live in the companion object, not in each activity instance, so they persist
     * across instances and are cleared in onResume and by the callback before each refill.
     */
    companion object {
        val walkinList = ArrayList<MyAppointmentDetails>()
        val onlineList = ArrayList<MyAppointmentDetails>()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No data is loaded here; loading runs from onResume, so it repeats every time the screen
        // returns to the foreground.
        setContentView(R.layout.activity_my_appointments)

    }


    fun init() {
        // The !! throws if no user is stored, and this line is outside the try below.
        val userObj = SharedPrefs.getUserData(this)!!
        patientId = userObj.id.toString()
        findViewById<ImageView>(R.id.my_appointment_back_btn).setOnClickListener {
            onBackPressed()
        }


        // Catches a failed toInt or a synchronous error while building the request, such as a
        // missing session id; network failures arrive in the callback's onFailure instead.
        try {

            getMyAppointments(patientId.toInt())
        } catch (e: Exception) {
            toast(this, "Error: Try again")
        }

    }

    //My Appointments Fun
    private fun getMyAppointments(patientId: Int) {
        // The user is read again from prefs, and the session id and email go with the request
        // under the role "PATIENT".
        val user = SharedPrefs.getUserData(this)
        val sessionValue = SharedPrefs.getString(this, "sessionid")
        val emailid = user!!.email.toString()

        val apiService = ApiUtils.getAPIService(this)
        val call = apiService.getMyAppointments(patientId.toString(), sessionValue!!, emailid, "PATIENT")

        // The call runs asynchronously, and Retrofit delivers the result to MyAppointmentsCallback
        // on the main thread.
        call.enqueue(MyAppointmentsCallback(this))
    }


    /**
     * Called by the callback after each response and after each tapped date, and attaches a new
     * adapter every time.
     */
    fun setupViewPager() {
        // Tabs are linked before the adapter is assigned; the tab layout picks up the adapter's
        // titles when it is set.
        findViewById<TabLayout>(R.id.appt_type_tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.appt_type_view_pager))
        val viewPagerAdapter = AppointmentTypeFragmentAdapter(supportFragmentManager, this)
        findViewById<ViewPager>(R.id.appt_type_view_pager).adapter = viewPagerAdapter
        // The tab layout's first child is its strip of tab views, which receives 3-by-1 grey
        // dividers between tabs with 10 pixels of padding.
        val linearLayout = findViewById<TabLayout>(R.id.appt_type_tab_layout).getChildAt(0) as LinearLayout
        linearLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        val drawable = GradientDrawable()
        drawable.setColor(resources.getColor(R.color.grey))
        drawable.setSize(3, 1)
        linearLayout.dividerPadding = 10
        linearLayout.dividerDrawable = drawable
    }

    /**
     * Position 0 is walk-in and 1 is online; getCount is 2, so the else branches serve only as a
     * fallback to walk-in.
     */
    inner class AppointmentTypeFragmentAdapter(fm: FragmentManager, val context: Context) :
            FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> WalkinFragment()
                1 -> OnlineFragment()
                else -> WalkinFragment()
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> context.resources.getString(R.string.walkin_VIEWPAGER)
                1 -> context.resources.getString(R.string.online_VIEWPAGER)
                else -> context.resources.getString(R.string.walkin_VIEWPAGER)
            }
        }

        override fun getCount(): Int {
            return 2
        }
    }

    override fun onFragmentInteraction(docExtension: String) {

    }

    /**
     * A result code of 2 closes this screen as well; any other result just passes through.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == 2)
            finish()
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The callback appends to bookingList and calendarDays without clearing them, so clearing here
     * keeps repeated resumes from duplicating entries.
     */
    override fun onResume() {
        super.onResume()
        calendarDays.clear()
        bookingList.clear()
        onlineList.clear()
        walkinList.clear()
        init()
    }
}
