/*
 * Builds each row of a nearby-doctor search list from two parallel lists, one NearbyDocElement and
 * one DoctorData per position, and turns a comma-separated slot string into a horizontal strip of
 * time buttons. The chosen slot is kept in adapter fields, not in the row. A slot click stores it
 * and calls notifyDataSetChanged, and getView then highlights and scrolls to that button again,
 * but only in the row at the stored position. Booking from the button or from the row reads the
 * selected slot back from hidden text views, adds the interval to get an end time, and starts the
 * confirmation screen. Favourite state is read from FindDoctorNewSearchActivity.favdocList and
 * changed on the server through SetFavDocStatus.
 */
package com.app.ehealthai.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.app.ehealthai.R
import com.app.ehealthai.models.NearbyDocElement
import com.app.ehealthai.models.responses.DoctorData
import com.app.ehealthai.models.responses.SetDocFavResponse
import com.app.ehealthai.models.responses.UserData
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.ui.activities.AppointmentConfirmationActivity
import com.app.ehealthai.ui.activities.DoctorProfileActivity
import com.app.ehealthai.ui.activities.FindDoctorNewSearchActivity
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.convertTimeFormat
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.list_item_newsearch.view.*

import java.text.SimpleDateFormat
import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * getView reads dataSource and data by the same position, so data must hold at least as many
 * entries as dataSource, in the same order. aptype, aptdate and free apply to every row and are
 * passed on to the profile and confirmation screens.
 */
class NearByDocAdapter(internal val context: Context, private val dataSource: ArrayList<NearbyDocElement>, val data: List<DoctorData>, val aptype : String, val aptdate:String, val free:String) : BaseAdapter() {


    /**
     * Set to true by getView whenever a bound row's id matches an entry of the favourite list.
     */
    var favchecked: Boolean = false
    /**
     * Id of the selected slot button. Together with selectedpos at -1, the initial 0 means nothing
     * is selected yet.
     */
    var nowselectedvar:Int = 0
    var sx: Int = 0
    var sy: Int = 0
    /**
     * List position of the row that owns the selected slot. A button id only counts as selected
     * when it also comes from this position.
     */
    var selectedpos:Int = -1
    /**
     * Display text of the selected slot, as returned by convertTimeFormat.
     */
    var nowselectedtext:String = ""
    /**
     * Raw slot string of the selected slot as it appeared in slotsc. Booking later splits it on
     * ':' to compute the end time.
     */
    var nowselectedtag:String = ""


    private val inflater: LayoutInflater
            = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater


    override fun getCount(): Int {
        return dataSource.size
    }

    override fun getItem(position: Int): Any {
        return dataSource[position]
    }

    /**
     * Ids are plain positions, so they do not follow an item when the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    /**
     * Each view property is looked up from itemView through the synthetic layout accessors on
     * first access and then cached by lazy. titleTextView is instead a function that looks the
     * view up on every call.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val titleTextView = { itemView.tvDocName }
        val interval: TextView by lazy { itemView.interval}
        val slotselectedtext: TextView by lazy { itemView.slot_selected_text}
        val slotselectedtag: TextView by lazy { itemView.slot_selected_tag}
        val booknowbtn: Button by lazy { itemView.book_now_btn}
        val nowselected: TextView by lazy { itemView.now_selected}
        val timeselected: TextView by lazy { itemView.time_selected}
        val distanceTextView :TextView by lazy{itemView.distanceTextView}
        val distanceImgView: ImageView by lazy {itemView.distance_img}
        val idTextView: TextView by lazy {itemView.id_text_view}
        val favchkd: TextView by lazy { itemView.favchkd}
        val latTextView: TextView by lazy {itemView.latTextView}
        val lngTextView: TextView by lazy { itemView.lngTextView}
        val statusTextView: TextView by lazy { itemView.statusTextView}
        val ratingBarID: Button by lazy { itemView.ratingBarID }
        val gd: Button by lazy {itemView.gd}
        val onlinebtn: Button by lazy { itemView.onlinebtn }
        val walkinbtn: Button by lazy {itemView.walkinbtn}
        val primary_action: ImageView by lazy { itemView.primary_action }
        val favbtn: ImageView by lazy { itemView.favbtn }
        val oicon: ImageView by lazy { itemView.oicon }
        val aptypeimg: ImageView by lazy {itemView.aptypeimg}
        val fee_displayTextView: TextView by lazy{itemView.fee_displayTextView}
        val llslots: LinearLayout by lazy { itemView.ll_slots }
        val llslotsp: HorizontalScrollView by lazy { itemView.ll_slots_p }
        val ofstatus: TextView by lazy { itemView.of_status }
        val facility: TextView by lazy { itemView.facility }
        val second_text_view: TextView by lazy {itemView.second_text_view}
    }
    /**
     * Inflates a new row on every call and ignores convertView. Everything shown in a row,
     * including the slot highlight and the favourite icon, is rebuilt each time from the item, the
     * adapter's selection fields and the favourite list.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {


        val rowView = inflater.inflate(R.layout.list_item_newsearch, parent, false)

        // Lazy lookups into the freshly inflated row. The click listeners below capture these, so
        // each listener acts on this row's own views.
        val titleTextView: TextView by lazy { rowView.tvDocName }
        val interval: TextView by lazy { rowView.interval}
        val slotselectedtext: TextView by lazy { rowView.slot_selected_text}
        val slotselectedtag: TextView by lazy { rowView.slot_selected_tag}
        val booknowbtn: Button by lazy { rowView.book_now_btn}
        val nowselected: TextView by lazy { rowView.now_selected}
        val timeselected: TextView by lazy { rowView.time_selected}
        val distanceTextView :TextView by lazy{rowView.distanceTextView}
        val distanceImgView: ImageView by lazy {rowView.distance_img}
        val idTextView: TextView by lazy {rowView.id_text_view}
        val favchkd: TextView by lazy { rowView.favchkd}
        val latTextView: TextView by lazy {rowView.latTextView}
        val lngTextView: TextView by lazy { rowView.lngTextView}
        val statusTextView: TextView by lazy { rowView.statusTextView}
        val ratingBarID: Button by lazy { rowView.ratingBarID }
        val gd: Button by lazy {rowView.gd}
        val onlinebtn: Button by lazy { rowView.onlinebtn }
        val walkinbtn: Button by lazy {rowView.walkinbtn}
        val primary_action: ImageView by lazy { rowView.primary_action }
        val favbtn: ImageView by lazy { rowView.favbtn }
        val oicon: ImageView by lazy { rowView.oicon }
        val aptypeimg: ImageView by lazy {rowView.aptypeimg}
        val fee_displayTextView: TextView by lazy{rowView.fee_displayTextView}
        val llslots: LinearLayout by lazy { rowView.ll_slots }
        val llslotsp: HorizontalScrollView by lazy { rowView.ll_slots_p }
        val ofstatus: TextView by lazy { rowView.of_status }
        val facility: TextView by lazy { rowView.facility }
        val second_text_view: TextView by lazy {rowView.second_text_view}
        val third_text_view: TextView by lazy {rowView.third_text_view}
        val fourth_text_view: TextView by lazy {rowView.fourth_text_view}

        // Both lists are indexed by the same position, so a shorter data list throws here.
        val doctorData: DoctorData = this.data[position]
        val item = getItem(position) as NearbyDocElement
        // Selecting a TextView is what lets marquee ellipsizing scroll, if the layout sets it.
        third_text_view.isSelected = true
        fourth_text_view.isSelected = true
        second_text_view.setText(item.physician_type)
        third_text_view.setText(item.degrees.trim().toString())


            // Avoids doubling the unit: "5 years" becomes "5 years experience", while "5" becomes
            // "5 years experience" through the else branch.
            if(item.experience.contains("years") ||item.experience.contains("Years") || item.experience.contains("year"))
            {
                fourth_text_view.setText(item.experience +" experience")
            }else{
                fourth_text_view.setText(item.experience+" years experience")
            }


        interval.setText(item.interval)
        titleTextView.setText("Dr. "+item.fname + " " + item.lname)

        // Stores this row's DoctorData in the static DoctorProfileActivity.doctorData before
        // starting the screen, so the profile screen reads this doctor.
        titleTextView.setOnClickListener(object :View.OnClickListener {
            override fun onClick(p0: View?) {
                DoctorProfileActivity.doctorData = doctorData
                val intent = Intent(context, DoctorProfileActivity::class.java)
                // This is the raw "HH:mm" of the selected slot, or empty when no slot in this row
                // is selected.
                intent.putExtra("time", slotselectedtag.text.toString())
                intent.putExtra("date", aptdate)
                intent.putExtra("aptype", aptype)
                intent.putExtra("interval", interval.text.toString())
                intent.putExtra("free", free)
                intent.putExtra("about",item.about)
                context.startActivity(intent)
            }
        })

            // Opens the same profile navigation as the name click, from the doctor's photo.
            primary_action.setOnClickListener(object :View.OnClickListener{
                override fun onClick(p0: View?) {

                    DoctorProfileActivity.doctorData = doctorData
                    val intent = Intent(context, DoctorProfileActivity::class.java)
                    intent.putExtra("time",slotselectedtag.text.toString())
                    intent.putExtra("date",aptdate)
                    intent.putExtra("aptype",aptype)
                    intent.putExtra("interval",interval.text.toString())
                    intent.putExtra("free", free)
                    intent.putExtra("about",item.about)
                    context.startActivity(intent)

                }


            })



        // Distance is hidden for online visits, so its icon and text are made invisible. The text
        // is still filled in below.
        if(aptype.equals("online"))
        {
            distanceImgView.visibility = View.INVISIBLE
            distanceTextView.visibility = View.INVISIBLE
        }


        distanceTextView.setText(item.distance +" mi")
            // Hidden id, latitude and longitude views hold values read later by the favourite
            // match and the map intent.
            idTextView.setText(item.id.toString())
            latTextView.setText(item.pc_lat)
            lngTextView.setText(item.pc_lng)

            if(!aptype.equals("online")){
            facility.visibility=View.VISIBLE
                facility.isSelected = true
            facility.setText(item.facility_name)
        }

        // slotsc is a comma-separated list of slot times, and an empty string leaves the slot
        // strip empty. For "09:00,09:30", two buttons are added with indexes 0 and 1.
        if(!item.slotsc.equals("")) {

            val slot = item.slotsc
            val arr = slot.split(",")
            val testarr = ArrayList<String>()
            var index: Int = 0
            for (i in arr) {

                testarr.add(i)
                // For doctor id 12 at facility 3, slot indexes 0, 1 and 2 give button ids 15, 16
                // and 17.
                val btn = Button(context)
                // Slot button id combines the slot index with the doctor and facility ids
                btn.id = (index + (item.id) + item.facility_id)
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                )


                params.setMargins(4, 10, 8, 0)
                btn.layoutParams = params
                // The button shows the formatted time, while its tag keeps the raw slot string,
                // which is what booking parses.
                val timeString = convertTimeFormat(i,null)
                btn.text = timeString.toString()
                btn.tag = i

                // Every button starts with the unselected background. The selected style is
                // applied just below, only to the stored selection.
                btn.setBackgroundResource(R.drawable.timeunselectbg2)

                // The first button gets a wider left margin than the others, 40 instead of 4.
                if(index == 0){
                    params.setMargins(40, 10, 15, 0)
                    btn.layoutParams = params

                }
                // Matches the stored selection. After notifyDataSetChanged rebuilds the rows, this
                // restores the highlight, but only in the row at selectedpos. It also refills the
                // hidden selected-time views that the booking checks read.
                if(btn.id == nowselectedvar && position == selectedpos)
                {
                    btn.setBackgroundResource(R.drawable.crtimeselectbg)
                    timeselected.setText("Selected Time : "+nowselectedtext)
                    btn.setTextColor(context.resources.getColor(R.color.white))
                    slotselectedtext.setText(nowselectedtext)
                    slotselectedtag.setText(nowselectedtag)
                    // Posted so it runs after layout, because before that the button's left edge
                    // is not yet measured.
                    llslotsp.post(object : Runnable {
                        override fun run() {
                            // Scroll horizontally to the selected slot
                            val selectedSlot:View = llslotsp.findViewById(nowselectedvar)
                            llslotsp.smoothScrollTo(selectedSlot.getLeft(), 0)
                        }
                    })
                }

                llslots.addView(btn)
                // Records the choice in the adapter fields and fills this row's selection views.
                // notifyDataSetChanged then rebuilds all rows, which clears a previous selection
                // in any other row and redraws this one as selected.
                btn.setOnClickListener(object : View.OnClickListener
                {
                    override fun onClick(v: View?) {

                        nowselectedvar = btn.id
                        nowselectedtext = btn.text.toString()
                        nowselectedtag = btn.tag.toString()
                        selectedpos = position

                        slotselectedtext.setText(nowselectedtext)
                        slotselectedtag.setText(nowselectedtag)
                        timeselected.setText("Selected Time : "+slotselectedtext.text.toString())


                        notifyDataSetChanged()



                    }
                })
                index = index + 1


            }

        }

        // free equal to "yes" shows "Free" for every row instead of the doctor's fee.
        if(free.equals("yes")){
            fee_displayTextView.setText("Free")
        }else{
            fee_displayTextView.setText(item.symbol + " " + item.feeamount)
        }

        // Any other aptype value leaves the layout's default image.
        if(aptype.equals("online")){
            aptypeimg.setImageResource(R.drawable.videovisitsicon)
        }else if(aptype.equals("walkin")){
            aptypeimg.setImageResource(R.drawable.walkinvisitsicon)
        }

        // An empty rating is shown as 0.
        if(!item.rating.equals(""))
        {
            ofstatus.setText(item.rating.toString())
        }else{
            ofstatus.setText("0")
        }
        // The navigation button is hidden in every row. The listener set on it below only runs if
        // it is made visible.
        gd.visibility = View.GONE


        // Adds the doctor to the patient's favourites at once, or removes it after a confirmation.
        favbtn.setOnClickListener(FavoriteClickListener(this, lazy { favchkd }, lazy { favbtn }, doctorData))

        // Compares as strings: idTextView holds item.id as text, and each favourite id is
        // converted with toString. So id 12 matches 12 whatever the list's element type is.
        if(FindDoctorNewSearchActivity.favdocList.isNotEmpty()) {
            for (docid in FindDoctorNewSearchActivity.favdocList) {
                Log.e("MATCHING FAV ","idtextview " + idTextView.text +" favdocst "+docid.toString())
                if (idTextView.text.equals(docid.toString())) {
                    favbtn.setImageResource(R.drawable.cfavicon)
                    favchkd.setText("c")
                    favchecked = true
                }
            }

        }


        // Builds a driving-navigation URI from the row's hidden coordinates and addresses the
        // Google Maps activity by explicit class name.
        gd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                val gmmIntentUri =
                    Uri.parse("google.navigation:q=" + latTextView.getText() + "," + lngTextView.getText() + "&mode=d")
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")

                context.startActivity(mapIntent)
            }

        }
        )

        // Booking needs both the selected slot text and the "Selected Time" line to be filled.
        // After a rebuild, that only happens in the row at selectedpos.
        booknowbtn.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?) {

                if(slotselectedtext.text.toString().equals(""))
                {
                    Toast.makeText(context,"Time Slot must be selected",Toast.LENGTH_LONG).show()
                }else{
                    if(timeselected.text.toString().equals(""))
                    {
                        Toast.makeText(context,"Time Slot must be selected",Toast.LENGTH_LONG).show()
                    }else {
                        DoctorProfileActivity.doctorData = doctorData
                        val intent = Intent(context,AppointmentConfirmationActivity::class.java)
                        // Defaults for a doctor with no fee entry are fee "0" and symbol "Rs". If
                        // fee[0] throws, the symbol keeps its default.
                        var doctorFee = "0"
                        var symbol = "Rs"
                        try {
                                doctorFee = DoctorProfileActivity.doctorData!!.fee[0].fee_amount
                                symbol = DoctorProfileActivity.doctorData!!.fee[0].symbol

                        }catch (e:Exception)
                        {
                            doctorFee = "0"
                        }
                        // Computes the end time. The raw slot "09:30" is split into 9 and 30 and
                        // set on today's calendar, then the interval in minutes is added, so
                        // interval "15" gives "09:45". Only hours and minutes are formatted, so
                        // "23:50" plus 15 gives "00:05".
                        var times = slotselectedtag.getText().toString().split(":")
                        val format = SimpleDateFormat("HH:mm")
                        val date = Calendar.getInstance()

                        date.set(Calendar.HOUR_OF_DAY, times[0].toInt())
                        date.set(Calendar.MINUTE, times[1].toInt())
                        date.add(Calendar.MINUTE,interval.getText().toString().toInt())
                        val newTime = format.format(date.time)

                        val initialTime = convertTimeFormat(slotselectedtag.getText().toString(),null)
                        val estimatedTime = convertTimeFormat(newTime,null)
                        // Both ends go through convertTimeFormat, giving a display range of the
                        // form start - end.
                        val wholeTime = initialTime +" - "+ estimatedTime

                        // Ids and facility details come from DoctorData, while the name comes from
                        // the NearbyDocElement at the same position.
                        intent.putExtra("doctorId",doctorData.id.toString())
                        intent.putExtra("doctorName",item.fname + " " + item.lname)
                        intent.putExtra("appointmentDate",aptdate)
                        intent.putExtra("facilityId",doctorData.facility_id.toString())
                        intent.putExtra("specialtyId",doctorData.specialty_id.toString())
                        intent.putExtra("facilityName",doctorData.facility_name)
                        intent.putExtra("startTime",slotselectedtag.getText().toString())
                        intent.putExtra("interval",interval.getText().toString())
                        intent.putExtra("wholeTime",wholeTime)
                        intent.putExtra("doctor_speciality",doctorData.specialty)
                        intent.putExtra("appType",aptype)
                        intent.putExtra("lat",doctorData.pc_lat)
                        intent.putExtra("lon",doctorData.pc_lng)
                        intent.putExtra("fee",doctorFee)
                        intent.putExtra("currency",symbol)
                        intent.putExtra("free",free)
                        context.startActivity(intent)
                    }
                }
            }

        }
        )

        // Tapping anywhere else on the row books exactly like the Book Now button, with the same
        // checks and extras.
        rowView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (slotselectedtext.text.toString().equals("")) {
                    Toast.makeText(context, "Time Slot must be selected", Toast.LENGTH_LONG)
                        .show()
                } else {
                    if (timeselected.text.toString().equals("")) {
                        Toast.makeText(context, "Time Slot must be selected", Toast.LENGTH_LONG)
                            .show()
                    } else {

                        DoctorProfileActivity.doctorData = doctorData
                        val intent = Intent(context, AppointmentConfirmationActivity::class.java)
                        var doctorFee = "0"
                        var symbol = "Rs"
                        try {
                            doctorFee = DoctorProfileActivity.doctorData!!.fee[0].fee_amount
                            symbol = DoctorProfileActivity.doctorData!!.fee[0].symbol
                        } catch (e: Exception) {
                            doctorFee = "0"
                        }
                        var times = slotselectedtag.getText().toString().split(":")
                        val format = SimpleDateFormat("HH:mm")
                        val date = Calendar.getInstance()

                        date.set(Calendar.HOUR_OF_DAY, times[0].toInt())
                        date.set(Calendar.MINUTE, times[1].toInt())
                        date.add(Calendar.MINUTE,interval.getText().toString().toInt())
                        val newTime = format.format(date.time)

                        val initialTime = convertTimeFormat(slotselectedtag.getText().toString(),null)
                        val estimatedTime = convertTimeFormat(newTime,null)
                        val wholeTime = initialTime +" - "+ estimatedTime

                        intent.putExtra("doctorId",doctorData.id.toString())
                        intent.putExtra("doctorName",item.fname + " " + item.lname)
                        intent.putExtra("appointmentDate",aptdate)
                        intent.putExtra("facilityId",doctorData.facility_id.toString())
                        intent.putExtra("specialtyId",doctorData.specialty_id.toString())
                        intent.putExtra("facilityName",doctorData.facility_name)
                        intent.putExtra("startTime",slotselectedtag.getText().toString())
                        intent.putExtra("interval",interval.getText().toString())
                        intent.putExtra("wholeTime",wholeTime)
                        intent.putExtra("doctor_speciality",doctorData.specialty)
                        intent.putExtra("appType",aptype)
                        intent.putExtra("lat",doctorData.pc_lat)
                        intent.putExtra("lon",doctorData.pc_lng)
                        intent.putExtra("fee",doctorFee)
                        intent.putExtra("currency",symbol)
                        intent.putExtra("free",free)
                        context.startActivity(intent)
                    }
                }
            }


        })
        // Loads a photo only when image_name is set. The URL is the profilepicd string resource
        // followed by the file name, and the avatar shows while the photo loads.
        val thumbnail = primary_action
        if(item.image_name != null && item.image_name != "")
        Picasso.get().load(context.resources!!.getString(R.string.profilepicd)+item.image_name).placeholder(context.getResources().getDrawable(R.drawable.maledocavatar)).into(thumbnail)

        return rowView
    }


    /**
     * Sends did, pid and type, with the stored session id and the user's email, to SetFavDoc,
     * always with the role "PATIENT". userData and sessionid are force-unwrapped, so a missing
     * login throws before the request. The call runs asynchronously, and its result only shows a
     * toast. It does not change the row's icon or the favourite list.
     */
    internal fun SetFavDocStatus(did:String,pid:String,type:String) {

        val userData: UserData? = SharedPrefs.getUserData(context)

        val sessionid = SharedPrefs.getString(context, "sessionid")
        val email = userData!!.email.toString()

        val mApiService = ApiUtils.getAPIService(context)
        mApiService.SetFavDoc(did,pid,type, sessionid!!,email,"PATIENT").enqueue(object :
            Callback<SetDocFavResponse> {
            // Reached on a network or conversion failure.
            override fun onFailure(call: Call<SetDocFavResponse>, t: Throwable) {

                Toast.makeText(context,"Something went wrong",Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(
                call: Call<SetDocFavResponse>,
                response: Response<SetDocFavResponse>
            ) {
                try{
                    if(response.isSuccessful && response.body() != null){
                        val mRes = response.body()!!
                        // Only statuscode "200" gets a message, chosen by type: "favourite" means
                        // added, and any other type means removed. Other codes show nothing. A
                        // null statuscode throws and lands in the catch below.
                        if(mRes.statuscode!!.equals("200")) {
                            if(type.equals("favourite")) {
                                Toast.makeText(
                                    context,
                                    "Added to favourite doctor list",
                                    Toast.LENGTH_SHORT
                                ).show()

                            }else {
                                Toast.makeText(
                                    context,
                                    "Removed from favourite doctor list",
                                    Toast.LENGTH_SHORT
                                ).show()

                            }
                        }
                    }
                    else if(response.errorBody()!=null){
                        // HTTP error responses show a generic error toast.
                        Toast.makeText(context,"Error",Toast.LENGTH_SHORT).show()
                    }

                }catch(e:Exception){
                    Toast.makeText(context,"Error: Try again",Toast.LENGTH_SHORT).show()

                }
            }
        })
    }

}
