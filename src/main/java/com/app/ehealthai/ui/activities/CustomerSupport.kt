/*
 * Serves as the customer support menu, where three tap targets each start another activity. They
 * open the appointments list with a "csquery" extra of "y", the general query screen, or the
 * ticket history. None of them finishes this activity, so pressing back in the started screen
 * returns here.
 */
package com.app.ehealthai.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.app.ehealthai.R
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric

class CustomerSupport : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_csmain)

        // The on-screen back arrow behaves exactly like the system back key.
        val backButton = findViewById<ImageView>(R.id.cs_back_btn)
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        // The listener is on the whole LinearLayout container, so a tap anywhere in that row opens
        // the screen.
        findViewById<LinearLayout>(R.id.apqContainer).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intentMyAppointments =
                        Intent(this@CustomerSupport, MyAppointmentsActivityNew::class.java)
                    // Only this entry adds an extra. The other two start their screens with a bare
                    // intent.
                    intentMyAppointments.putExtra("csquery", "y")
                    startActivity(intentMyAppointments)
                }
            }
        )

        findViewById<LinearLayout>(R.id.gqContainer).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val generalCsQuery = Intent(this@CustomerSupport, GeneralCsQuery::class.java)
                    startActivity(generalCsQuery)
                }
            }
        )

        findViewById<Button>(R.id.viewticketbtn).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val csTicketsHistory = Intent(this@CustomerSupport, CsTicketsHistory::class.java)
                    startActivity(csTicketsHistory)
                }
            }
        )

    }
}
