/*
 * Fetches the patient's appointment doctors once in onCreate and gives them to
 * AddChatRecyclerViewAdapter, with startChat as the row callback. The list is not reloaded when
 * the user comes back to this screen. The layout manager is set before the request, so the adapter
 * can be attached whenever the reply arrives.
 */
package com.app.ehealthai.ui.activities.chat

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.ehealthai.R
import com.app.ehealthai.adapters.recyclerViewAdapters.AddChatRecyclerViewAdapter
import com.app.ehealthai.models.responses.GetAppointmentDoctorList
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import kotlinx.android.synthetic.main.activity_user_chats.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Messages: the doctors the patient has appointments with; a tap opens the chat with that doctor.
 */
class UserChatsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_chats)
        user_chats_back_btn.setOnClickListener { onBackPressed() }
        user_chats_recycler_view.layoutManager = LinearLayoutManager(this)

        val userData = SharedPrefs.getUserData(this)!!
        ApiUtils.getAPIService(this).get_appointment_doctors(
            userData.id.toString(), SharedPrefs.getString(this, "sessionid")!!, userData.email.toString(), "PATIENT"
        ).enqueue(object : Callback<GetAppointmentDoctorList> {
            // A failed request leaves the list empty and no_chats_text as the layout sets it.
            override fun onFailure(call: Call<GetAppointmentDoctorList>, t: Throwable) {
                toast(this@UserChatsActivity, "Something went wrong")
            }

            override fun onResponse(call: Call<GetAppointmentDoctorList>, response: Response<GetAppointmentDoctorList>) {
                // An error reply, a null body or a null list all count as no doctors and show
                // no_chats_text instead of throwing.
                val doctors = response.body()?.data?.list ?: emptyList()
                no_chats_text.visibility = if (doctors.isEmpty()) View.VISIBLE else View.GONE
                user_chats_recycler_view.adapter = AddChatRecyclerViewAdapter(this@UserChatsActivity, doctors, ::startChat)
            }
        })
    }

    /**
     * Passed as a function reference, so its four String parameters must stay in the order the
     * adapter calls them in. Each one is passed on to ChatActivity as an extra.
     */
    fun startChat(id: String, name: String, specialization: String, image: String) {
        val intent = Intent(this, ChatActivity::class.java)
        intent.putExtra("doctorId", id)
        intent.putExtra("doctorName", name)
        intent.putExtra("doctorSpeciality", specialization)
        intent.putExtra("image_name", image)
        startActivity(intent)
    }
}
