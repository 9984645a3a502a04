/*
 * Builds a list row for each doctor. Each row shows the doctor's name, details, distance, online
 * state and rating, and a heart button that adds the doctor to or removes them from the patient's
 * favourites. getView fills a row from two lists that share the same position, and it sets the
 * heart from the shared MyFavourites.favdocList. A heart tap calls SetFavDocStatus, which sends
 * the change to the server. When the server answers with status "200", SetFavDocStatus updates
 * that same list, so the next time the row is bound it shows the new state.
 */
package com.app.ehealthai.ui.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.app.AlertDialog
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.app.ehealthai.R
import com.app.ehealthai.models.NearbyDocElement
import com.app.ehealthai.models.responses.DoctorData
import com.app.ehealthai.models.responses.SetDocFavResponse
import com.app.ehealthai.models.responses.UserData
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import com.squareup.picasso.Picasso

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * dataSource supplies what each row displays, and data supplies the id used for favourite requests
 * and the name used for row searches. Both are read at the same position, so data must have at
 * least as many entries as dataSource.
 */
class MyFavouritesAdapter(val context: Context, private val dataSource: ArrayList<NearbyDocElement>,val data: List<DoctorData>) : BaseAdapter() {

    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Adapter-wide flag shared by every row: binding any row already in favdocList sets it true.
     * The response toast follows the type sent, not this flag.
     */
    var favchecked: Boolean = false;
    override fun getCount(): Int {
        return dataSource.size
    }

    override fun getItem(position: Int): Any {
        return dataSource[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each call inflates a new row and never reuses convertView. Because of this, no favourite
     * state carries over from another row, and the heart state is rebuilt below from favdocList.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val rowView = inflater.inflate(R.layout.list_item_myfav, parent, false)
        val nametv = rowView.findViewById<TextView>(R.id.first_text_view)
        val desctv = rowView.findViewById<TextView>(R.id.second_text_view)
        val distancetv = rowView.findViewById<TextView>(R.id.distance_text)
        val doctv = rowView.findViewById<TextView>(R.id.doc_id)
        val lattv = rowView.findViewById<TextView>(R.id.lat_text)
        val lngtv = rowView.findViewById<TextView>(R.id.lng_text)
        // This hidden text holds "c" while the row counts as a favourite and "" otherwise. The
        // heart click decides which way to toggle by reading it.
        val favcheckedtv = rowView.findViewById<TextView>(R.id.favchkd)
        val statustv = rowView.findViewById<TextView>(R.id.ofstatus)
        val rattv = rowView.findViewById<SimpleRatingBar>(R.id.ratingBarID)
        val vbtnbtn = rowView.findViewById<Button>(R.id.secondary_action)
        val imageView = rowView.findViewById<ImageView>(R.id.primary_action)
        val favbtn = rowView.findViewById<ImageView>(com.app.ehealthai.patient.R.id.favbtn)
        val oicon = rowView.findViewById<ImageView>(R.id.oicon)
        val item: DoctorData = data[position]
        val docData: NearbyDocElement = getItem(position) as NearbyDocElement
        nametv.text = docData.fname+" "+docData.lname
        desctv.text = docData.physician_type+"\n"+docData.degrees+"\n"+docData.facility_name+"\n" + docData.city
        distancetv.text = docData.distance + " mi"
        doctv.text = ""+docData.id
        lattv.text = docData.pc_lat
        lngtv.text = docData.pc_lng
        statustv.text = docData.status
        // An empty status or "offline" in any letter case gets the offline icon. Any other value,
        // such as "Online" or "busy", gets the online icon.
        if(!docData.status.equals("") && !docData.status.equals("offline",ignoreCase = true))
        {
            oicon.setImageResource(R.drawable.ronlineicon)
        }
        else{
            oicon.setImageResource(R.drawable.rofflineicon)
        }
        // An empty rating shows 0 stars. Any other value goes through toFloat, so it must be
        // numeric text such as "4.5".
        if(!docData.rating.equals(""))
        rattv.setRating(docData.rating.toFloat())
        else
            rattv.setRating("0".toFloat())

        vbtnbtn.visibility = View.GONE
        // Adding a favourite changes the icon and flag right away, before the server replies.
        // Removing one waits for the user to confirm "Yes" in the dialog. The request sends
        // item.id from data, while the initial mark below compares the id from dataSource.
        favbtn.setOnClickListener(View.OnClickListener {
            val session: UserData? = SharedPrefs.getUserData(context)
            val pid: String = session!!.id.toString()
            // "" means the row is not yet a favourite, so this tap adds the doctor. Otherwise the
            // tap asks whether to remove the doctor.
            if(favcheckedtv.text.equals(""))
            {
                favcheckedtv.text = "c"
                favbtn.setImageResource(R.drawable.cfavicon)
                favchecked = true
                SetFavDocStatus(item.id.toString(),pid,"favourite",docData)
            }
            else {
                val builder: AlertDialog.Builder = AlertDialog.Builder(context)
                builder.setTitle("Remove from favourites")
                builder.setMessage("Are you want to remove this doctor from favourites?")
                builder.setPositiveButton("Yes", DialogInterface.OnClickListener { dialog, which ->
                    favbtn.setImageResource(R.drawable.uncfavicon)
                    favchecked = false
                    SetFavDocStatus(item.id.toString(), pid, "unfavourite", docData)
                    favcheckedtv.text = ""
                })
                builder.setNegativeButton("No", DialogInterface.OnClickListener { dialog, which -> })
                val alertDialog: AlertDialog = builder.create()
                alertDialog.show()
            }
            })
        // Mark the row as favourite when the doctor is already in the favourites list
        for (items in MyFavourites.favdocList.toIntArray())
        {
            if(doctv.text.equals(""+items))
            {
                favbtn.setImageResource(R.drawable.cfavicon)
                favcheckedtv.text = "c"
                favchecked = true
            }
        }

        vbtnbtn.setOnClickListener(View.OnClickListener {
            // The URI asks for driving directions to the row's latitude and longitude. The
            // explicit class name sends the intent to the Maps activity rather than to any app
            // that accepts the URI.
            val gmmIntentUri = Uri.parse("google.navigation:q=${lattv.text},${lngtv.text}&mode=d")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
            context.startActivity(mapIntent)
        })
        // Tapping the row starts a new doctor search with this doctor's full name as the search
        // text, no speciality filter and "no" for the free option.
        rowView.setOnClickListener(View.OnClickListener {
                var intent = Intent(context, FindDoctorNewSearchActivity::class.java)
                intent.putExtra("speciality", "")
                intent.putExtra("free", "no")
                intent.putExtra("ss", item.fname + " " + item.lname)
                context.startActivity(intent)
        })
        // The image URL is the profilepicd string resource followed by the image name. The avatar
        // placeholder shows while the image loads. Rows with no image name skip loading and keep
        // the layout's own image.
        if (docData.image_name != null && !docData.image_name.equals("")) {
            Picasso.get().load(context.getResources().getString(R.string.profilepicd) +""+ docData.image_name)
                .placeholder(context.getResources().getDrawable(R.drawable.maledocavatar)).into(imageView);
        }

        return rowView
    }
    /**
     * The request sends the doctor id, patient id, action type, stored session id, the user's
     * email and the role "PATIENT". The reply is handled asynchronously, and every outcome ends in
     * a toast.
     */
    internal fun SetFavDocStatus(did: String, pid: String, type: String, nbdoc: NearbyDocElement) {
        val session: UserData? = SharedPrefs.getUserData(context)
        val sessionid: String? = SharedPrefs.getString(context, "sessionid")
        var email = session!!.email.toString()
        val mAPIService = ApiUtils.getAPIService(context)
        mAPIService.SetFavDoc(did, pid,type, sessionid!!, email,"PATIENT").enqueue(object : Callback<SetDocFavResponse> {
            override fun onFailure(call: Call<SetDocFavResponse>, t: Throwable) {
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<SetDocFavResponse>, response: Response<SetDocFavResponse>) {
                try {
                    // Only a successful body whose statuscode is "200" updates favdocList and
                    // shows a confirmation. Any other status code leaves the list unchanged, even
                    // though the icon has already been toggled.
                    if (response.isSuccessful && null != response.body()) {
                        val status = response.body()
                        val statuscode = status!!.statuscode!!

                        if (statuscode == "200") {
                            // favdocList follows the change, so a row bound again shows it.
                            if (type == "favourite") MyFavourites.favdocList.add(did.toInt()) else MyFavourites.favdocList.remove(did.toInt())
                            if(type == "favourite"){
                                Toast.makeText(context, "Added to favourite doctor list", Toast.LENGTH_SHORT).show()
                            }
                            else
                            {
                                Toast.makeText(context, "Removed from favourite doctor list", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                    // This check runs whether or not the branch above ran.
                    if (response.errorBody() != null) {
                        Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show()
                    }
                }  catch (e: Exception) {
                    Toast.makeText(context, "Error: Try again", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
}
