package com.app.ehealthai.ui.activities.profile

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.app.ehealthai.R
import com.app.ehealthai.utils.SharedPrefs
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_user_profile.*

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
        user_profile_city.text = userData.city ?: ""
        user_profile_country.text = userData.country_code ?: ""
        // As on Home: a picture starting with "http" is loaded as it is, any other is a file name
        // under the stored "filepath".
        val picture = userData.profile_picture
        if (!picture.isNullOrEmpty()) {
            val url = if (picture.startsWith("http")) picture else SharedPrefs.getString(this, "filepath") + picture
            Glide.with(this).load(url).dontAnimate().into(user_profile_image)
        }
    }
}
