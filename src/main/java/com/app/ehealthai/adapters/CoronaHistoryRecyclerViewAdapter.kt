/*
 * A RecyclerView adapter that lists saved symptom-check entries, each showing its date, the
 * logged-in user's name from SharedPrefs, the temperature, and a score with a risk band. Tapping a
 * row's delete icon opens a confirmation dialog. On Yes, the row's progress bar is shown and a
 * delete request is sent with the entry id, stored session id, user email and the role "PATIENT".
 * On success, the host activity is finished and ShowCoronaResultHistory is started again instead
 * of changing chList here.
 */
package com.app.ehealthai.adapters

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.app.ehealthai.R
import com.app.ehealthai.models.responses.CancelAppointmentResponse
import com.app.ehealthai.models.responses.UserData
import com.app.ehealthai.models.responses.history
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.ui.activities.ShowCoronaResultHistory
import com.app.ehealthai.utils.SharedPrefs

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * chList is only read, by position, and never changed here. context must be an Activity, because
 * the delete success path casts it.
 */
class CoronaHistoryRecyclerViewAdapter(
    val context: Context, val chList: List<history>
) : RecyclerView.Adapter<CoronaHistoryRecyclerViewAdapter.ViewHolder>() {

    /**
     * Each view is looked up on first access and then cached for the lifetime of the holder.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val date: TextView by lazy { itemView.findViewById(R.id.datee) }
        val name: TextView by lazy { itemView.findViewById(R.id.name) }
        val temparatureval: TextView by lazy { itemView.findViewById(R.id.temparatureval) }
        val scoreval: TextView by lazy { itemView.findViewById(R.id.scoreval) }
        val delh: ImageView by lazy { itemView.findViewById(R.id.delh) }
        val progress_chr: ProgressBar by lazy { itemView.findViewById(R.id.progress_chr) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_coronahistory_recycler_view, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val coronaHistory: history = chList[position]
        holder.date.text = coronaHistory.dateTime
        // User data is read on every bind, and the !! throws if no user is stored.
        val userData= SharedPrefs.getUserData(context)
        holder.name.text =userData!!.fname + " " + userData.lname
        holder.temparatureval.text=("Temparature : " + coronaHistory.temperature + "°F")
        // Bands are: under 25 is Low, 25 up to but not including 50 is Moderate, and 50 or more is
        // High. For example, 49 shows Moderate and 50 shows High.
        if (coronaHistory.score < 25) {
            holder.scoreval.text = "Score : " + coronaHistory.score + " (Low Risk)"
        }
        else if (coronaHistory.score >= 25 && coronaHistory.score < 50) {
            holder.scoreval.text = "Score : " + coronaHistory.score + " (Moderate Risk)"
        }
        else if (coronaHistory.score >= 50)
        {
            holder.scoreval.text = "Score : " + coronaHistory.score + " (High Risk)"
        }
       // The listener captures this binding's coronaHistory and userData, so it deletes the entry
       // that was bound when the row was last bound.
       holder.delh.setOnClickListener(object : View.OnClickListener{
           override fun onClick(view: View) {
               val dialogBuilder = AlertDialog.Builder(context)

               dialogBuilder.setTitle("Delete Symptom")
               dialogBuilder.setMessage("Are you sure you want to delete this Symptom?")
               dialogBuilder.setPositiveButton("Yes",
                   object : DialogInterface.OnClickListener {
                       override fun onClick(dialogInterface: DialogInterface, i: Int) {
                           // The bar stays visible until one of the callbacks below hides it.
                           holder.progress_chr.visibility = View.VISIBLE
                           val id:Int=coronaHistory.id
                           val session=SharedPrefs.getString(context,"sessionid")
                           val email=userData.email.toString()
                           // The !! throws if no "sessionid" string is stored. The request runs
                           // asynchronously, and its callbacks run after the dialog has closed.
                           ApiUtils.getAPIService(context).delete_coronahistory(id.toString(),session!!,email,"PATIENT")
                               .enqueue(object :Callback<CancelAppointmentResponse>{
                                   // Transport failures end up here. The progress bar is hidden
                                   // and the raw throwable text is shown to the user.
                                   override fun onFailure(call: Call<CancelAppointmentResponse>, t: Throwable) {

                                       holder.progress_chr.visibility = View.GONE
                                       Toast.makeText(
                                           context,
                                          t.toString(),
                                           Toast.LENGTH_LONG
                                       ).show()
                                   }

                                   override fun onResponse(
                                       call: Call<CancelAppointmentResponse>,
                                       response: Response<CancelAppointmentResponse>
                                   ) {
                                       holder.progress_chr.visibility = View.GONE
                                       // A non-2xx reply shows a generic message and leaves the
                                       // screen as it was.
                                       if (!response.isSuccessful) {
                                           Toast.makeText(context,"Something went wrong!", Toast.LENGTH_LONG).show()
                                           return
                                       }
                                       Toast.makeText(context,"Symptom Deleted Successfully !", Toast.LENGTH_LONG).show()
                                       (context as Activity).finish()
                                       val historyIntent = Intent(context, ShowCoronaResultHistory::class.java)
                                       context.startActivity(historyIntent)
                                   }
                               })

                       }
                   })
               // No only closes the dialog, and nothing is sent.
               dialogBuilder.setNegativeButton("No"
               ) { dialog, which -> // Do nothing
               }
               val alert = dialogBuilder.create()
               alert.show()

           }
       })
    }


    override fun getItemCount(): Int {
        return chList.size
    }
}
