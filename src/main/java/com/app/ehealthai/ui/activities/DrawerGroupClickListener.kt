/*
 * Dispatches clicks on top-level entries of the home screen's navigation drawer by matching each
 * entry's title text exactly. Most titles start another activity. Sign Out clears stored user data
 * and returns to login, and Find a Doctor fetches all records before opening the doctor search.
 * Titles are read from HomeActivity's mExpandableListTitle, and the records result is written into
 * HomeActivity's static allMap and alldataList and into SharedPrefs. After any title, including
 * one with no matching branch, a group with no children closes the drawer.
 */
package com.app.ehealthai.ui.activities

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ExpandableListView
import android.widget.ProgressBar

import androidx.core.view.GravityCompat

import com.app.ehealthai.R
import com.app.ehealthai.models.responses.getallrecordsResponse
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.ui.activities.chat.UserChatsActivity
import com.app.ehealthai.ui.activities.profile.UserProfileActivity
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Date

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class DrawerGroupClickListener internal constructor(private val activity: HomeActivity) : ExpandableListView.OnGroupClickListener {
    override fun onGroupClick(parent: ExpandableListView, view: View, groupPosition: Int, id: Long): Boolean {
        // Both !! operators throw if the title list or its entry is null, and a position outside
        // the list also throws. A title that matches no branch falls through with no action.
        val title = activity.mExpandableListTitle!![groupPosition]!!.title
        when (title) {
            "My Profile" -> {
                val i2 = Intent(activity, UserProfileActivity::class.java)
                activity.startActivity(i2)
            }
            "Customer Support" -> {
                val i2 = Intent(activity, CustomerSupport::class.java)
                activity.startActivity(i2)
            }
            "Contact Us" -> {
                // this item has no action
            }
            "Sign Out" -> {
                // TOKEN_REFRESHED is written after deleteAll and removeUserData, so those calls
                // cannot remove the false value. finish() then drops the home screen so Back does
                // not return to it.
                SharedPrefs.deleteAll(activity)
                SharedPrefs.removeUserData(activity)
                val context: Context = activity.applicationContext
                SharedPrefs.save(context, "TOKEN_REFRESHED", false)
                val i4 = Intent(activity, LoginActivity::class.java)
                activity.startActivity(i4)
                activity.finish()
            }
            "My Appointments" -> {
                val appointment = Intent(activity, MyAppointmentsActivityNew::class.java)
                appointment.putExtra("csquery", "")
                activity.startActivity(appointment)
            }
            "Find a Doctor" -> {
                // doctortype is a static field on HomeActivity, so this value outlives the click
                // and is the one sent with the request below.
                HomeActivity.doctortype = "1"

                val progressBar = activity.findViewById<ProgressBar>(R.id.refreshe_progress_bar)
                progressBar.visibility = View.VISIBLE

                val userDataPreferences = SharedPrefs.getUserData(activity)

                var sessionid = SharedPrefs.getString(activity, "sessionid")

                // userDataPreferences!! here and sessionid!! below throw before any request is
                // sent if no user data or session id is stored.
                var emailid = userDataPreferences!!.email.toString()

                val gson = Gson()
                // The date is taken at click time, not when the response arrives. With the pattern
                // dd/M/yyyy, day 5 of month 3 gives 05/3 followed by the four-digit year, and any
                // formatting failure yields an empty string.
                val currentdate = try {
                    val sdf = SimpleDateFormat("dd/M/yyyy")
                    sdf.format(Date())
                } catch (e: Exception) {
                    ""
                }


                val apiService = ApiUtils.getAPIService(activity)

                val call = apiService.get_all_records(sessionid!!, emailid, "PATIENT", HomeActivity.doctortype)
                call.enqueue(object : Callback<getallrecordsResponse> {
                    override fun onResponse(call: Call<getallrecordsResponse>, response: Response<getallrecordsResponse>) {

                        val progressBar = activity.findViewById<ProgressBar>(R.id.refreshe_progress_bar)
                        progressBar.visibility = View.GONE

                        // Only a 2xx response reaches the parsing branch, and body()!! throws if
                        // that response has no body.
                        if (response.isSuccessful()) {

                            // The shared list and map are cleared first so records from an earlier
                            // load do not remain. If two records share a title, alldataList keeps
                            // both but allMap keeps only the later type.
                            HomeActivity.allMap.clear()
                            HomeActivity.alldataList.clear()

                            var allrecords = response.body()!!

                            for (gardata in allrecords.data) {
                                HomeActivity.alldataList.add(gardata.title)
                                HomeActivity.allMap.put(gardata.title, gardata.type)

                            }
                            val test_json = gson.toJson(HomeActivity.allMap)
                            val jan_json = gson.toJson(HomeActivity.alldataList)

                            SharedPrefs.save(activity, "allmap", "")
                            SharedPrefs.save(activity, "alldata", "")
                            SharedPrefs.save(activity, "lastsyncdate", "")

                            // The stored values end up as the Gson JSON of the map and the list,
                            // plus the click-time date.
                            SharedPrefs.save(activity, "allmap", test_json)
                            SharedPrefs.save(activity, "alldata", jan_json)
                            SharedPrefs.save(activity, "lastsyncdate", currentdate)

                            val i2 = Intent(activity, FindDoctorNewSearchActivity::class.java)
                            i2.putExtra("speciality", "")
                            // This drawer entry opens the search with "free" set to "no";
                            // FreeVideoVisitClickListener sends "yes".
                            i2.putExtra("free", "no")
                            i2.putExtra("ss", "")
                            activity.startActivity(i2)

                        } else {
                            toast(activity, "Error:Try Again")
                        }
                    }

                    // On a network or conversion failure, the previous allMap, alldataList and
                    // stored values are left untouched.
                    override fun onFailure(call: Call<getallrecordsResponse>, t: Throwable) {
                        activity.findViewById<ProgressBar>(R.id.refreshe_progress_bar).visibility = View.GONE
                        toast(activity, "Error:Try Again")
                    }
                })

            }
            "Free Video Visit" -> FreeVideoVisitClickListener(activity).onClick(view)
            "Alternative Medicine" -> activity.startActivity(Intent(activity, AlternateMedicine::class.java))
            "AppsUK Free Consultation" -> activity.startActivity(Intent(activity, AppsUKActivity::class.java))
            "Doctors Near Me" -> activity.startActivity(Intent(activity, FindDoctorMapActivity::class.java))
            "Specialities" -> activity.startActivity(Intent(activity, SpecialityActivity::class.java))
            "Billing Summary" -> {
                val i5 = Intent(activity, BillingSummary::class.java)
                activity.startActivity(i5)
            }
            "Ambulance" -> {
                val i5 = Intent(activity, CallAmbulance::class.java)
                activity.startActivity(i5)
            }
            "Messages" -> {
                val userChat = Intent(activity, UserChatsActivity::class.java)
                activity.startActivity(userChat)
            }
            "Refer a Friend" -> {
                // ACTION_SEND with text/plain, wrapped in a chooser, lets the user pick the
                // sharing app each time.
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share App")
                
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Check out EZShifa patient app, I use it for my online health consultation with doctors from all over the world. Get it free at https://play.google.com/store/apps/details?id=com.app.ehealthai.patient")
                activity.startActivity(Intent.createChooser(sharingIntent, "Share using"))
            }
        }

        // groups without children close the drawer once clicked
        if (activity.mExpandableListAdapter!!.getChildrenCount(groupPosition) == 0) {
            activity.mDrawerLayout.closeDrawer(GravityCompat.START)
        }
        // Returning false leaves the click unconsumed, so ExpandableListView still expands or
        // collapses a group that has children.
        return false
    }


}
