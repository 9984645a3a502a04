/*
 * Handles the appointments response. It stores every booking, marks each booking's day on the
 * calendar, selects today and splits today's bookings into the online and walk-in lists. A date
 * listener repeats the same split for any tapped date and rebuilds the pager. Every response,
 * including unsuccessful or empty ones, ends in setupViewPager so the tabs show the current lists;
 * only onFailure skips it.
 */
package com.app.ehealthai.ui.activities

import com.app.ehealthai.R
import com.app.ehealthai.models.EventDecorator
import com.app.ehealthai.models.responses.MyAppointmentDetails
import com.app.ehealthai.models.responses.MyAppointmentsResponse
import com.app.ehealthai.utils.toast
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener

import java.text.SimpleDateFormat
import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyAppointmentsCallback(private val activity: MyAppointmentsActivity) : Callback<MyAppointmentsResponse> {
    override fun onFailure(call: Call<MyAppointmentsResponse>, t: Throwable) {
        // On a network failure only a toast is shown and the pager is not set up.
        toast(activity,"Something went wrong")
    }

    override fun onResponse(call: Call<MyAppointmentsResponse>, response: Response<MyAppointmentsResponse>) {
        if (response.isSuccessful) {
            val appointmentResponse = response.body()
            if (appointmentResponse!=null) {
                // With an empty list the companion lists stay as onResume cleared them, so both
                // tabs come up empty.
                if (appointmentResponse.data.list.isNotEmpty()) {

                    MyAppointmentsActivity.onlineList.clear()
                    MyAppointmentsActivity.walkinList.clear()

                    // Appends without clearing and relies on onResume having emptied the list
                    // first.
                    activity.bookingList.addAll(appointmentResponse.data.list)

                    for (i in appointmentResponse.data.list.indices) {

                        // apptdate is split as year-month-day; a month part of 03 becomes index 2
                        // because CalendarDay months count from zero here, and a value without
                        // three numeric parts throws.
                        val date = appointmentResponse.data.list[i].apptdate.split("-")
                        val calendarDay = CalendarDay.from(date[0].toInt(), date[1].toInt() - 1, date[2].toInt())
                        activity.calendarDays.add(calendarDay)
                    }

                    // One decorator marks every collected day in the primary color.
                    val eventDecorator = EventDecorator(activity.resources.getColor(R.color.colorPrimary), activity.calendarDays)
                    activity.findViewById<MaterialCalendarView>(R.id.my_appointments_calender_view).addDecorator(eventDecorator)

                    // Selects today, and the block below computes today's bookings directly with
                    // the same matching the listener uses.
                    activity.findViewById<MaterialCalendarView>(R.id.my_appointments_calender_view).setSelectedDate(CalendarDay.today())
                    val currentSelectedDay = CalendarDay.today()

                    // The listener captures this list and reuses it for each tapped date.
                    val currentList: ArrayList<MyAppointmentDetails> = ArrayList()
                    // The contains check skips days without bookings; matching then formats the
                    // day as yyyy-MM-dd and compares that string exactly with each apptdate.
                    if (activity.calendarDays.contains(currentSelectedDay)) {
                        currentList.clear()
                        for (i in activity.bookingList.indices) {
                            val selectedDate = SimpleDateFormat("yyyy-MM-dd").format(currentSelectedDay.date)
                            if (selectedDate == activity.bookingList[i].apptdate)
                                currentList.add(activity.bookingList[i])
                        }
                    }
                    if (currentList.isNotEmpty()) {
                        for (i in currentList.indices) {
                            // Only the exact value "online" goes to the online list; any other
                            // value, including other letter case, goes to walk-in.
                            if (currentList[i].pc_appt_type == "online")
                                MyAppointmentsActivity.onlineList.add(currentList[i])
                            else
                                MyAppointmentsActivity.walkinList.add(currentList[i])
                        }
                    }

                    // Replaces any earlier listener. The selected flag is ignored, so a
                    // deselection also clears and rebuilds the lists for that date before the
                    // pager is rebuilt.
                    activity.findViewById<MaterialCalendarView>(R.id.my_appointments_calender_view).setOnDateChangedListener(object : OnDateSelectedListener {
                        override fun onDateSelected(widget: MaterialCalendarView, date: CalendarDay, selected: Boolean) {
                            currentList.clear()
                            MyAppointmentsActivity.onlineList.clear()
                            MyAppointmentsActivity.walkinList.clear()
                            if (activity.calendarDays.contains(date)) {
                                for (i in activity.bookingList.indices) {
                                    val selectedDate = SimpleDateFormat("yyyy-MM-dd").format(date.date)
                                    if (selectedDate == activity.bookingList[i].apptdate)
                                        currentList.add(activity.bookingList[i])
                                }
                            }
                            if (currentList.isNotEmpty()) {
                                for (i in currentList.indices) {
                                    if (currentList[i].pc_appt_type == "online")
                                        MyAppointmentsActivity.onlineList.add(currentList[i])
                                    else
                                        MyAppointmentsActivity.walkinList.add(currentList[i])
                                }
                            }
                            activity.setupViewPager()
                        }
                    })

                } else {
                    toast(activity,"No Appointments Found")
                }
            } else {
                toast(activity,"No Appointments Found")
            }

        } else {
            toast(activity,"No Appointments Found")
        }
        // Runs after every branch above, so the tabs are rebuilt even when no appointments were
        // found.
        activity.setupViewPager()
    }
}
