/*
 * Shows the stored user's support tickets in a searchable list. onCreate wires the back button,
 * the list's layout manager and the search bar, then calls getTickets. getTickets reads the stored
 * user and session id, requests the ticket history asynchronously and, on success, builds a
 * TicketsHistoryAdapter over the reversed list. The search bar gets its filtering listener only
 * once that adapter exists, so searchView must be assigned in onCreate before getTickets runs.
 */
package com.app.ehealthai.ui.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.ehealthai.R
import com.app.ehealthai.adapters.TicketsHistoryAdapter
import com.app.ehealthai.models.responses.GetTicketsResponse
import com.app.ehealthai.models.responses.alltickets
import com.app.ehealthai.network.ApiInterface
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.toast
import com.crashlytics.android.Crashlytics
import com.mancj.materialsearchbar.MaterialSearchBar
import io.fabric.sdk.android.Fabric
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CsTicketsHistory : AppCompatActivity() {

    /**
     * Created only after a successful, non-empty response. The search listener dereferences it
     * with !!, which is why that listener is attached in the same branch.
     */
    var ticketsRecyclerViewAdapter: TicketsHistoryAdapter? = null
    /**
     * Assigned in onCreate before getTickets is called, because the response handler uses it with
     * !!.
     */
    var searchView :MaterialSearchBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_csth)

        val backButton = findViewById<ImageView>(R.id.csth_back_btn)
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        // The layout manager is set up front, so the adapter attached later in the callback can
        // lay out rows straight away.
        findViewById<RecyclerView>(R.id.cshlistview).layoutManager =
            LinearLayoutManager(this@CsTicketsHistory)

        searchView = findViewById<MaterialSearchBar>(R.id.searchBar)
        searchView!!.setHint("Search..")
        searchView!!.setSpeechMode(false)
        searchView!!.setPlaceHolder("Search Ticket")

        // The request runs on every creation of the activity, so a recreated activity fetches the
        // list again.
        getTickets()
    }

    /**
     * The progress bar is shown before the request, and both callbacks hide it again, so it stays
     * visible until one of them runs.
     */
    fun getTickets() {
        findViewById<ProgressBar>(com.app.ehealthai.R.id.cs_progress_bar).visibility =
            View.VISIBLE
        // getUserData's result is forced with !! on the email line, so a missing stored user
        // throws there. A missing session id likewise throws at the request call.
        val userData =
            com.app.ehealthai.utils.SharedPrefs.getUserData(this@CsTicketsHistory)
        val sessionId =
            com.app.ehealthai.utils.SharedPrefs.getString(
                this@CsTicketsHistory,
                "sessionid"
            )
        // The account email is sent as the username, alongside the numeric id further down.
        val email = userData!!.email.toString()
        findViewById<ProgressBar>(com.app.ehealthai.R.id.cs_progress_bar).visibility =
            View.VISIBLE
        val mAPIService: ApiInterface =
            ApiUtils.getAPIService(this@CsTicketsHistory)
        // The arguments go in this order: session id, email, the literal "PATIENT", the user id as
        // text, and an empty string.
        mAPIService.get_ticket_history(
            sessionId!!,
            email,
            "PATIENT",
            userData.id.toString(),
            ""
        )
            .enqueue(object :
                Callback<GetTicketsResponse> {

                // Network and conversion failures land here. The throwable's text is shown as a
                // toast, and no list or search listener is set up.
                override fun onFailure(call: Call<GetTicketsResponse>, t: Throwable) {
                    findViewById<ProgressBar>(com.app.ehealthai.R.id.cs_progress_bar).visibility =
                        View.GONE
                    toast(
                        this@CsTicketsHistory,
                        t.toString()
                    )
                }

                override fun onResponse(
                    call: Call<GetTicketsResponse>,
                    response: Response<GetTicketsResponse>
                ) {
                    findViewById<ProgressBar>(com.app.ehealthai.R.id.cs_progress_bar).visibility =
                        View.GONE
                    // HTTP codes outside 200..299 fall to the else branch with a generic toast.
                    // The progress bar has already been hidden above in both cases.
                    if (response.isSuccessful) {
                        var allticketsArray: ArrayList<alltickets> =
                            ArrayList<alltickets>()
                        // A successful response with a null body, or with null inner data on the
                        // next line, throws.
                        val responsemodel = response.body()!!
                        // The list is reversed before display, so server order [A, B, C] appears
                        // as C, B, A.
                        allticketsArray.addAll(responsemodel.data.data!!.reversed())

                        // With no tickets, only the placeholder image is shown. No adapter or
                        // search listener is created, so typing in the search bar changes nothing.
                        if(allticketsArray.size==0){
                            findViewById<ImageView>(R.id.ticketimg).visibility = View.VISIBLE
                        }
                        else {
                            ticketsRecyclerViewAdapter = TicketsHistoryAdapter(
                                this@CsTicketsHistory,
                                allticketsArray
                            )
                            findViewById<RecyclerView>(R.id.cshlistview).adapter =
                                ticketsRecyclerViewAdapter
                            searchView!!.addTextChangeListener(object : TextWatcher {
                                override fun afterTextChanged(s: Editable) {
                                }

                                override fun beforeTextChanged(
                                    s: CharSequence, start: Int,
                                    count: Int, after: Int
                                ) {
                                }

                                // Each keystroke passes the whole current text to the adapter's
                                // filter, which then updates the list.
                                override fun onTextChanged(
                                    s: CharSequence, start: Int,
                                    before: Int, count: Int
                                ) {
                                    // filter your list from your input
                                    ticketsRecyclerViewAdapter!!.filter.filter(s)
                                }
                            })
                        }
                    } else {
                        toast(
                            this@CsTicketsHistory,
                            "Something went wrong!"
                        )
                    }

                }
            })
    }
}
