package com.app.ehealthai.ui.activities.profile

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.app.ehealthai.R
import com.app.ehealthai.models.responses.GetCitiesResponse
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_user_profile.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The signed-in patient's profile as stored at sign-in or by the last profile update. Edit opens
 * EditProfileActivity; the details are shown again each time the screen comes back.
 */
class UserProfileActivity : AppCompatActivity() {

    companion object {
        /** The picture last picked on Home or Edit Profile, uploaded with the profile. */
        var bitmapImage: Bitmap? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        user_profile_back_btn.setOnClickListener { onBackPressed() }
        edit_profile_btn.setOnClickListener {
            startActivity(Intent(this, EditProfileActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        val userData = SharedPrefs.getUserData(this) ?: return
        user_profile_name.text = userData.fname + " " + userData.lname
        user_profile_email.text = userData.email ?: ""
        user_profile_title.text = userData.title ?: ""
        user_profile_phone.text = userData.phone_contact ?: ""
        user_profile_dob.text = userData.DOB ?: ""
        user_profile_sex.text = userData.sex ?: ""
        user_profile_blood.text = userData.blood_group ?: ""
        // The stored city and country are codes: their names come from getCities, as Edit Profile gets them.
        ApiUtils.getAPIService(this).getCities(SharedPrefs.getString(this, "sessionid") ?: "", userData.email.toString(), "PATIENT")
            .enqueue(object : Callback<GetCitiesResponse> {
                override fun onResponse(call: Call<GetCitiesResponse>, response: Response<GetCitiesResponse>) {
                    val cities = response.body()?.data?.values?.flatten() ?: return
                    user_profile_city.text = cities.find { it.option_id == userData.city }?.title ?: ""
                    user_profile_country.text = cities.find { it.country_code == userData.country_code }?.country ?: ""
                }

                override fun onFailure(call: Call<GetCitiesResponse>, t: Throwable) {}
            })
        // As on Home: a picture starting with "http" is loaded as it is, any other is a file name
        // under the stored "filepath".
        val picture = userData.profile_picture
        if (!picture.isNullOrEmpty()) {
            val url = if (picture.startsWith("http")) picture else SharedPrefs.getString(this, "filepath") + picture
            Glide.with(this).load(url).dontAnimate().into(user_profile_image)
        }
    }
}
