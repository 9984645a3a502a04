/*
 * Shows the patient's notifications in a list, backed by one field that both the adapter and the
 * click handler read. onCreate clears the push badge counter and attaches the adapter to the
 * still-empty list, then sends the request. On a successful response the field is replaced and the
 * adapter notified, so rows and taps follow the new list.
 */
package com.app.ehealthai.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.app.ehealthai.R
import com.app.ehealthai.models.responses.GetNotificationsResponse
import com.app.ehealthai.models.responses.notifications_info
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import kotlinx.android.synthetic.main.activity_app_notifications.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The patient's notifications from get_notifications; a tap shows one in DisplayNotificationDialog.
 */
class AppNotificationsActivity : AppCompatActivity() {

    /**
     * Replaced as a whole, never changed in place; while it is empty, getCount returns 0.
     */
    private var notifications: List<notifications_info> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_notifications)
        // Opening the list counts the pushed notifications as seen: Home's badge goes.
        SharedPrefs.save(this, "notifcount", 0)
        notifications_back_btn.setOnClickListener { onBackPressed() }
        notifications_list.adapter = NotificationsAdapter()
        // Rows map one to one onto the list, so the position indexes it directly.
        notifications_list.setOnItemClickListener { _, _, position, _ ->
            val item = notifications[position]
            val intent = Intent(this, DisplayNotificationDialog::class.java)
            // These extras use the same keys as the tap intent a general push notification sends
            // to HomeActivity.
            intent.putExtra("notiftitle", item.title)
            intent.putExtra("notifbody", item.body)
            intent.putExtra("notifimage", item.imageurl)
            startActivity(intent)
        }

        // Needs saved user data and a session id; the !! throws if either is missing, before any
        // request is sent.
        val userData = SharedPrefs.getUserData(this)!!
        ApiUtils.getAPIService(this).get_notifications(
            userData.id.toString(), SharedPrefs.getString(this, "sessionid")!!, userData.email.toString(), "PATIENT"
        ).enqueue(object : Callback<GetNotificationsResponse> {
            // This runs on the main thread through ApiUtils' callback executor, so it can touch
            // the views.
            override fun onResponse(call: Call<GetNotificationsResponse>, response: Response<GetNotificationsResponse>) {
                notifications_progress.visibility = View.GONE
                // A non-2xx status or an empty body shows a toast and leaves the list as it was.
                if (response.isSuccessful && response.body() != null) {
                    // A null data field becomes an empty list; for example, 0 items shows the
                    // empty view, and 3 items hide it.
                    notifications = response.body()!!.data ?: listOf()
                    (notifications_list.adapter as NotificationsAdapter).notifyDataSetChanged()
                    notifications_empty.visibility = if (notifications.isEmpty()) View.VISIBLE else View.GONE
                } else {
                    toast("Error: Try again")
                }
            }

            // After a network failure the list stays empty and the empty view stays hidden.
            override fun onFailure(call: Call<GetNotificationsResponse>, t: Throwable) {
                notifications_progress.visibility = View.GONE
                toast("Something went wrong")
            }
        })
    }

    private inner class NotificationsAdapter : BaseAdapter() {
        override fun getCount(): Int = notifications.size

        /**
         * The click handler reads the list directly, so this untyped item is not used there.
         */
        override fun getItem(position: Int): Any = notifications[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row is reused, and all three texts are set every time, so nothing from an
            // earlier row remains.
            val row = convertView ?: layoutInflater.inflate(R.layout.item_notification, parent, false)
            val item = notifications[position]
            row.findViewById<TextView>(R.id.notification_row_title).text = item.title
            row.findViewById<TextView>(R.id.notification_row_date).text = item.date
            row.findViewById<TextView>(R.id.notification_row_body).text = item.body
            return row
        }
    }
}
