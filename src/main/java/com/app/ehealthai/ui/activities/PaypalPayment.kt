/*
 * Runs an appointment payment inside a WebView. onCreate reads the appointment details from the
 * launching Intent and form-encodes the amount, appointment id and a description into a POST body.
 * It then posts that body to a payment page. MyWebViewClient is a nested, non-inner class, so it
 * reaches the progress dialog and go-back button through companion-object fields, and onCreate
 * must assign those before the first page loads. Leaving early goes through a confirmation dialog
 * that restarts the app at the splash screen, and the system back button does nothing.
 */
package com.app.ehealthai.ui.activities

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.app.ehealthai.R

import java.net.URLEncoder

class PaypalPayment : AppCompatActivity() {
    var postData: String = ""
    var aptid: String? = null
    var description: String? = null
    var doctorId : String? = null
    var patientId : String? = null
    var appointmentDate : String? = null
    var startTime : String? = null
    var fee : String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.paypal_payment)
        aptid = intent.getStringExtra("aptid")
        doctorId = intent.getStringExtra("doctorId")
        patientId = intent.getStringExtra("patientId")
        appointmentDate = intent.getStringExtra("appointmentDate")
        startTime = intent.getStringExtra("startTime")
        fee = intent.getStringExtra("fee")
        // DoctorProfileActivity.doctorData must already be set, or the !! throws. With first name
        // A and last name B, this gives "Online Appointment with Dr. A B at " followed by the date
        // and start time.
        description = "Online Appointment with Dr. "+DoctorProfileActivity.doctorData!!.fname+" "+
                DoctorProfileActivity.doctorData!!.lname+" at "+ appointmentDate+" "+startTime
        data = "https://clinic-portal.example/emr/paypal/sandbox/index.php"
        goback = findViewById<Button>(R.id.goback)
        goback!!.setOnClickListener {
            val i = Intent(this@PaypalPayment, MyAppointmentsActivityNew::class.java)
            i.putExtra("pid",patientId)
            startActivity(i)
            // finishAffinity closes every activity in this task, so pressing back from the
            // appointments list cannot return to the payment page.
            finishAffinity()
        }
        val next = findViewById<ImageView>(R.id.jc_back_btn)
        // While invisible the icon gets no taps, so the exit button is the path to the
        // confirmation dialog.
        next.visibility = View.INVISIBLE
        next.setOnClickListener { gobackpopup() }

        findViewById<Button>(R.id.exit).setOnClickListener { view: View? -> gobackpopup() }

        try {
            // Builds a form body like Amount=500&AptID=12&Description=Online+Appointment+...,
            // where URLEncoder turns spaces into '+'. A null extra makes encode throw, and the
            // catch then leaves postData holding only the pairs appended before it.
            postData = postData + URLEncoder.encode("Amount", "UTF-8") + "=" + URLEncoder.encode(
                fee,
                "UTF-8"
            )
            postData += "&" + URLEncoder.encode("AptID", "UTF-8") + "=" + URLEncoder.encode(
                aptid,
                "UTF-8"
            )
            postData += "&" + URLEncoder.encode("Description", "UTF-8") + "=" + URLEncoder.encode(
                description,
                "UTF-8"
            )
        } catch (ex: Exception) {
        }
        // Non-cancelable so the user waits for the first page; MyWebViewClient dismisses it when a
        // page finishes.
        webviewpr = ProgressDialog(this)
        webviewpr!!.setMessage("Processing...")
        webviewpr!!.setCancelable(false)
        webView = findViewById<WebView>(R.id.pdwebView)

        // Allow third party cookies
        if (Build.VERSION.SDK_INT < 21) CookieManager.getInstance().setAcceptCookie(true) else CookieManager.getInstance()
            .setAcceptThirdPartyCookies(webView, true)
        // Each link the page opens is routed through MyWebViewClient, so onPageFinished sees every
        // page the flow reaches.
        webView!!.webViewClient = MyWebViewClient()
        webView!!.settings.javaScriptEnabled = true
        Log.i("log_tag onCreate", "12")
        Log.e("postData ", postData)
        webviewpr!!.show()
        // postUrl sends these bytes as the request body of a POST, and Kotlin's toByteArray
        // encodes them as UTF-8.
        webView!!.postUrl(data, postData.toByteArray())
    }

    fun gobackpopup() {
        val dialogBuilder = AlertDialog.Builder(this@PaypalPayment)
        val inflater = LayoutInflater.from(this@PaypalPayment)
        // The layout is only used as the dialog's view; its phone field is hidden below, leaving
        // the title, message and buttons.
        val dialogView = inflater.inflate(R.layout.payment_enter_mobileno, null)
        val alertDialogAndroid: AlertDialog = dialogBuilder.create()
        alertDialogAndroid.setTitle(Html.fromHtml("<font color='#3F51B5'>"+"Exit JazzCash "+"</font>"))
        alertDialogAndroid.setMessage(Html.fromHtml("<font color='#3F51B5'>"+"Are you sure you want to exit ?."+"</font>"))
        alertDialogAndroid.setIcon(R.drawable.icon)
        alertDialogAndroid.setCancelable(false)
        val mobileno = dialogView.findViewById<EditText>(R.id.etphone)
        mobileno.visibility = View.GONE
        alertDialogAndroid.setButton(
            AlertDialog.BUTTON_POSITIVE,
            "Yes"
        ) { dialog, whichButton ->
            // Qualified: inside an Activity the bare name is the activity's own splashScreen property.
            val i = Intent(this@PaypalPayment, com.app.ehealthai.ui.activities.splashScreen::class.java)
            startActivity(i)
            finishAffinity()
        }
        alertDialogAndroid.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            "No"
        ) { dialog, whichButton -> }
        alertDialogAndroid.setView(dialogView)
        alertDialogAndroid.show()
        // getButton returns the dialog's buttons only after show(), so the colouring has to come
        // after it.
        val nbutton = alertDialogAndroid.getButton(AlertDialog.BUTTON_NEGATIVE)
        nbutton.setTextColor(resources.getColor(R.color.colorPrimary))
        val pbutton = alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE)
        pbutton.setTextColor(resources.getColor(R.color.colorPrimary))
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {}

    private class MyWebViewClient : WebViewClient() {
        /**
         * Loading the URL in the same view and returning true keeps redirects inside this WebView
         * rather than handing them to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        override fun onReceivedSslError(
            view: WebView,
            handler: SslErrorHandler,
            error: SslError
        ) {
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Runs after every page load; after the first page the dialog is already gone and
            // dismissing it again has no effect.
            webviewpr!!.dismiss()
            Log.e("purl", url)
            // An exact, case-insensitive match on the full URL, so a query string or trailing path
            // would not reveal the button.
            if (url.equals(
                    "https://clinic-portal.example/emr/paypal/sandbox/thankyou.php",
                    ignoreCase = true
                )
            ) {
                goback!!.visibility = View.VISIBLE
            }
            // The button is also revealed here whenever isFirst has been set to false.
            if (!isFirst) {
                goback!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Static state shared by the activity and the nested client; each new PaypalPayment overwrites
     * it in onCreate.
     */
    companion object {
        var data: String? = null
        var webviewpr: ProgressDialog? = null
        var webView: WebView? = null
        var isFirst: Boolean = true
        var goback: Button? = null
    }
}
