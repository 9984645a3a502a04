/*
 * Displays a result passed by intent. The "result" extra is parsed as a float and sets the
 * position of an indicator seek bar. The "message" extra is rendered as HTML into a text view,
 * using the compact mode on API 24 and above. The back button behaves like the system back press.
 */
package com.app.ehealthai.ui.activities

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.app.ehealthai.R
import com.crashlytics.android.Crashlytics
import com.warkiz.widget.IndicatorSeekBar
import io.fabric.sdk.android.Fabric

class ShowCoronaResult : AppCompatActivity() {
    var result : String = ""
    var message : String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_showcoronaresult)
        result = intent.getStringExtra("result")!!
        message = intent.getStringExtra("message")!!
        // For example, "42.5" gives 42.5f. A non-numeric string throws NumberFormatException, and
        // a missing extra has already failed at the !! above.
        var resultValue = result.toFloat()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            findViewById<TextView>(R.id.resultmsg).text = Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT) // for 24 api and more
        } else{
            findViewById<TextView>(R.id.resultmsg).text = Html.fromHtml(message) // or for older api
        }

        findViewById<IndicatorSeekBar>(R.id.resultseek).setProgress(resultValue)
        findViewById<ImageView>(R.id.coronaresult_back_btn).setOnClickListener {
            onBackPressed()
        }
    }
}
