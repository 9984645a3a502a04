package com.app.ehealthai.ui.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.app.ehealthai.R
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_display_notification.*

/**
 * Shows one notification as a dialog: the extras notiftitle, notifbody and notifimage (a picture
 * URL, shown when there is one). OK closes it.
 */
class DisplayNotificationDialog : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_display_notification)
        notif_dialog_title.text = intent.getStringExtra("notiftitle") ?: ""
        notif_dialog_body.text = intent.getStringExtra("notifbody") ?: ""
        val image = intent.getStringExtra("notifimage")
        if (!image.isNullOrEmpty()) {
            notif_dialog_image.visibility = View.VISIBLE
            Glide.with(this).load(image).into(notif_dialog_image)
        }
        notif_dialog_ok.setOnClickListener { finish() }
    }
}
