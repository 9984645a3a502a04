/*
 * Shows one fixed web page in a WebView, with a back button that leaves the screen. onCreate makes
 * the dialog and applies the WebView settings. It then attaches the nested client and loads the
 * page last, so the first load already uses those settings. The client turns any load error into a
 * short toast and leaves certificate errors to the platform.
 */
package com.app.ehealthai.ui.activities

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.app.ehealthai.R

class AppsUKWebViewActivity : AppCompatActivity() {
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appsukwebview)
        progressDialog = ProgressDialog(this)
        progressDialog!!.setTitle("Loading...")
        progressDialog!!.setMessage("Loading, please wait")
        webView = findViewById(R.id.webview)
        // JavaScript, DOM storage, the database and file and content access are switched on so
        // that the page's own scripts and storage can run inside the app.
        webView.settings.javaScriptEnabled = true
        webView.settings.allowContentAccess = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
        webView.settings.blockNetworkImage = false
        webView.settings.databaseEnabled = true
        // The app cache is turned on and pointed at this activity's cache directory two lines
        // below, with normal cache rules for loads.
        webView.settings.setAppCacheEnabled(true)
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.setAppCachePath(cacheDir.path)
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.loadsImagesAutomatically = true
        // The activity is passed in so that the client's toasts have a context.
        webView.webViewClient = MyWebViewClient(this)
        webView.loadUrl("https://www.appsukfoundation.org.uk/")
        // This runs the activity's plain back handling, so it closes the screen rather than
        // stepping back through the page's own history.
        findViewById<ImageView>(R.id.appsukw_details_back_btn).setOnClickListener { onBackPressed() }
    }


    /**
     * A nested class, not inner, so it reaches the screen only through the activity it is given.
     */
    class MyWebViewClient(private val activity: Activity) : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {}

        override fun onPageFinished(view: WebView, url: String) {
        }

        /**
         * This callback fires for failed subresources as well as the main page, so a single broken
         * image can also raise a toast, and the text is the error object's string form.
         */
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            Toast.makeText(activity, "Got Error! $error", Toast.LENGTH_SHORT).show()
        }

        // Leaves certificate errors to the platform's default handling, which cancels the load
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
            super.onReceivedSslError(view, handler, error)
        }
    }

    /**
     * This screen's own dialog, made in onCreate; it goes with the activity when it is closed.
     */
    var progressDialog: ProgressDialog? = null
}
