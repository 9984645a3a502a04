/*
 * Shows the confirmation for a submitted support query. The subject, description and ticket id are
 * copied straight from intent extras into their TextViews, and the back button leaves the screen.
 */
package com.app.ehealthai.ui.activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.app.ehealthai.R
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric

class CsQueryThankYou : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_csqty)
        // None of these extras is asserted. If one is missing, setText(null) leaves that field
        // blank.
        findViewById<TextView>(R.id.subject).setText(intent.getStringExtra("subject"))
        findViewById<TextView>(R.id.description).setText(intent.getStringExtra("description"))
        findViewById<TextView>(R.id.tntxt).setText(intent.getStringExtra("ticketid"))

        findViewById<ImageView>(R.id.csqty_back_btn).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.csqty_back_btn).setOnClickListener {
            finish()
        }
    }
}
