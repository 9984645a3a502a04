package com.app.ehealthai.ui.activities

import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.app.ehealthai.R

import java.net.URLEncoder

/**
 * JazzCash payment page. Every extra that SelectJazzCashPaymentType sends (the pp_* and ppmpf_*
 * fields with the booking's patient, doctor and appointment ids) is posted form-encoded to the
 * payment page named by R.string.jazzcash_payment_url, and the page's answer is shown. Whether
 * the appointment is paid is for the gateway and the server to say; this screen marks nothing.
 */
class JazzCashPaymentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.paypal_payment)

        val extras = intent.extras!!
        val postData = extras.keySet().joinToString("&") {
            URLEncoder.encode(it, "UTF-8") + "=" + URLEncoder.encode(extras.getString(it) ?: "", "UTF-8")
        }

        findViewById<ImageView>(R.id.jc_back_btn).setOnClickListener { onBackPressed() }
        findViewById<Button>(R.id.exit).setOnClickListener { finish() }

        val webView = findViewById<WebView>(R.id.pdwebView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                Log.e("jcurl", url)
            }
        }
        webView.postUrl(getString(R.string.jazzcash_payment_url), postData.toByteArray())
    }
}
