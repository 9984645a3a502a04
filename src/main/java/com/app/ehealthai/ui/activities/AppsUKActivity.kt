/*
 * Shows a screen with three buttons. One opens doctor search with a free flag, one opens
 * AppsUKWebViewActivity with the same extras, and one goes back.
 */
package com.app.ehealthai.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.app.ehealthai.R
import com.crashlytics.android.Crashlytics

import io.fabric.sdk.android.Fabric

class AppsUKActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_appsuk)
        findViewById<Button>(R.id.finddoc).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // The shared static HomeActivity.doctortype is set to "1" before the search
                // starts, and it stays "1" after the user returns here.
                HomeActivity.doctortype = "1"
                val intent = Intent(this@AppsUKActivity, FindDoctorNewSearchActivity::class.java)
                // Speciality and ss are passed empty, and free is passed as "yes".
                intent.putExtra("speciality", "")
                intent.putExtra("free", "yes")
                intent.putExtra("ss",  "")
                startActivity(intent)
            }
        })
        findViewById<Button>(R.id.donateappsuk).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // Receives the same three extras as the search launch, but doctortype is not
                // changed.
                val intent = Intent(this@AppsUKActivity, AppsUKWebViewActivity::class.java)
                intent.putExtra("speciality", "")
                intent.putExtra("free", "yes")
                intent.putExtra("ss",  "")
                startActivity(intent)
            }
        })
        findViewById<View>(R.id.appsuk_details_back_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })
    }
}
