/*
 * Fetches the signed-in patient's documents from the server and lists them, or shows an
 * empty-state image when there are none. onCreate wires the back button and a vertical list, then
 * calls getDocuments. getDocuments reads the stored user data and session id, shows the progress
 * bar and enqueues the request. Both the success and failure callbacks hide the bar. A non-empty
 * result builds the adapter with a lambda that sends image URLs to openImageDialog.
 */
package com.app.ehealthai.ui.activities

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.ehealthai.R
import com.app.ehealthai.adapters.recyclerViewAdapters.UserDocumentsRecyclerViewAdapter
import com.app.ehealthai.models.responses.GetPatientDocuments
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import com.crashlytics.android.Crashlytics
import com.squareup.picasso.Picasso
import io.fabric.sdk.android.Fabric
import kotlinx.android.synthetic.main.activity_user_documents.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The patient's uploaded records (Home, My Records), listed by UserDocumentsRecyclerViewAdapter,
 * which opens, plays or deletes each one; images open in openImageDialog.
 */
class UserDocumentsActivity : AppCompatActivity() {
    /**
     * Stays null until a non-empty list arrives, and is built anew each time one does.
     */
    var userDocumentsRecyclerViewAdapter: UserDocumentsRecyclerViewAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_user_documents)
        ud_back_btn.setOnClickListener { onBackPressed() }
        documentslistview.layoutManager = LinearLayoutManager(this)
        getDocuments()
    }

    fun getDocuments() {
        // Each !! throws if no user data or session id is stored, before any request or progress
        // bar appears.
        val userData = SharedPrefs.getUserData(this)!!
        val sessionid = SharedPrefs.getString(this, "sessionid")!!
        ud_progress_bar.visibility = View.VISIBLE
        ApiUtils.getAPIService(this).get_patient_documents(
            userData.id.toString(),
            sessionid,
            userData.email.toString(),
            "PATIENT"
        ).enqueue(object : Callback<GetPatientDocuments> {
            override fun onResponse(call: Call<GetPatientDocuments>, response: Response<GetPatientDocuments>) {
                ud_progress_bar.visibility = View.GONE
                if (response.isSuccessful && response.body() != null) {
                    // A null documents list counts as empty, and toMutableList gives the adapter
                    // its own list.
                    val documents = response.body()!!.data.documents.orEmpty()
                    // An empty result sets no adapter and only reveals nodocsimg.
                    if (documents.isEmpty()) {
                        nodocsimg.visibility = View.VISIBLE
                    } else {
                        userDocumentsRecyclerViewAdapter = UserDocumentsRecyclerViewAdapter(
                            this@UserDocumentsActivity,
                            documents.toMutableList(),
                            openDialog = { url -> openImageDialog(url) }
                        )
                        documentslistview.adapter = userDocumentsRecyclerViewAdapter
                    }
                } else {
                    // Covers both an HTTP error status and a successful status with no body.
                    toast(this@UserDocumentsActivity, "Something went wrong!")
                }
            }

            override fun onFailure(call: Call<GetPatientDocuments>, t: Throwable) {
                ud_progress_bar.visibility = View.GONE
                // Shows the throwable's own text, for example a network error, as the toast
                // message.
                toast(this@UserDocumentsActivity, t.toString())
            }
        })
    }

    /**
     * Shows an image document from its URL; the cross closes it.
     */
    fun openImageDialog(url: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.image_dialog)
        // When loading fails, Picasso puts the grey image drawable into dialog_image instead.
        Picasso.get().load(url)
            .error(R.drawable.ic_image_grey_24dp)
            .into(dialog.findViewById<ImageView>(R.id.dialog_image))
        dialog.findViewById<View>(R.id.cross).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
