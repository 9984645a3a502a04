/*
 * Shows one appointment to the patient, built from intent extras, and lets them cancel it, rate it
 * or join its video call. init reads the extras and sets up the text, status-dependent buttons and
 * click handlers; onCreate then asks the server for the appointment's documents. If an m4a file is
 * among them, the callback builds a MediaPlayer and a background thread that posts the playback
 * position once a second to handler, which updates the seek bar and time labels on the main
 * thread. The mp and totalTime fields are shared by that callback, the handler, the seek bar
 * listeners, playBtnClick and onDestroy.
 */
package com.app.ehealthai.ui.activities

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.bold
import com.app.ehealthai.R
import com.app.ehealthai.models.responses.CancelAppointmentResponse
import com.app.ehealthai.models.responses.docNotesResponse
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import com.bumptech.glide.Glide
import de.hdodenhof.circleimageview.CircleImageView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AppointmentDetailsActivity : AppCompatActivity() {
    /**
     * These fields hold the intent extras copied in init; all are nullable because getStringExtra
     * returns null for a missing key.
     */
    var doctorId: String? = null
    var doctorName: String? = null
    var appointmentId: String? = null
    var patientId: String? = null
    var roomId: String? = null
    var apptDate: String? = null
    var apptTime: String? = null
    var type: String? = null
    var doctorNotes: String? =null
    var description: String? =null
    var rating: String? =null
    var review: String? =null
    var ratingdoc: String? =null
    var profile: String? =null
    var specialty: String? =null
    var apptstatus: String? =null
    var aptplace: String? =null
    /**
     * Built in the notes callback from the "filepath" preference followed by the document's file
     * name.
     */
    var audio_url: String? =null
    /**
     * Assigned only when the notes response holds an m4a document; the callback and onDestroy
     * check isInitialized before releasing it.
     */
    lateinit var mp: MediaPlayer
    /**
     * Playback length in milliseconds taken from mp.duration; it stays 0 until a player is
     * created.
     */
    var totalTime:Int=0

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * main looper and may touch views even though the messages come from the polling thread.
     */
    @SuppressLint("HandlerLeak")
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {

            // The what field carries the player position in milliseconds, not a message type.
            val currentPosition = msg.what
            // Update positionBar.
            val positionBar = findViewById<SeekBar>(R.id.positionBar)
            positionBar.progress = currentPosition
            // Update Labels.
            val elapsedTimeLabel = createTimeLabel(currentPosition)
            val elapsedTime = findViewById<TextView>(R.id.elapsedTimeLabel)
            elapsedTime.text = elapsedTimeLabel
            // For example, totalTime 95000 and position 30000 leave 65000, which is shown as
            // "1:05".
            val remainingTimeLabel = createTimeLabel(totalTime - currentPosition)
            val remainingTime = findViewById<TextView>(R.id.remainingTimeLabel)
            remainingTime.text = remainingTimeLabel
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appointment_details)
        try {
            // init must run first because it fills appointmentId, which the notes request below
            // uses; an exception in either step ends up in the catch with the "Error: Try again"
            // toast.
            init()
            // The audio button is made visible only once an m4a document has been found.
            findViewById<ImageButton>(R.id.audiobtn).setOnClickListener(object:View.OnClickListener{
                override fun onClick(p0: View?) {
                    var playerPanel=findViewById<RelativeLayout>(R.id.player)
                    playerPanel.visibility = View.VISIBLE
                }
            })

            // Tapping the panel stops playback as well as hiding it, so audio does not keep
            // playing behind the hidden player.
            findViewById<RelativeLayout>(R.id.player).setOnClickListener(object:View.OnClickListener{
                override fun onClick(p0: View?) {
                    mp.stop()
                    // A stopped player starts again only once prepared.
                    mp.prepare()
                    var playerPanel=findViewById<RelativeLayout>(R.id.player)
                    playerPanel.visibility = View.INVISIBLE
                }
            })


            // The session id from preferences and the user's email are sent as credentials;
            // missing user data throws at the !! and is caught by the outer catch.
            val userData = SharedPrefs.getUserData(this)
            val sessionId = SharedPrefs.getString(this, "sessionid")
            val authToken = userData!!.email.toString()

            // Retrofit runs the request in the background and calls the callback on the main
            // thread, so the callback may update views directly.
            ApiUtils.getAPIService(this).docNotesRequest(appointmentId!!,
            sessionId!!, authToken, "PATIENT").enqueue(object:Callback<docNotesResponse>{
                override fun onFailure(call: Call<docNotesResponse>, t: Throwable) {
                    val progress = findViewById<ProgressBar>(R.id.progress1)
                    progress.visibility = View.GONE
                    this@AppointmentDetailsActivity.toast("Something went wrong")
                }

                override fun onResponse(
                    call: Call<docNotesResponse>,
                    response: Response<docNotesResponse>
                ) {
                    val progress = findViewById<ProgressBar>(R.id.progress1)
                    progress.visibility = View.GONE
                 // A null body, data or documents list throws at a !!; the empty catch below
                 // swallows it, and the audio button stays hidden.
                 try {
                     if(response.body()!!.data!!.documents!!.isNotEmpty()){
                         // Each m4a document builds a new player and polling thread and reassigns
                         // mp, releasing the one before. The controls drive whichever player was
                         // created last.
                         for (i in 0..response.body()!!.data!!.documents!!.size-1){
                             // The match is exact and case-sensitive, so only the type "m4a"
                             // builds a player.
                             if(response.body()!!.data!!.documents!![i].doc_type.equals("m4a")){
                                 audio_url=SharedPrefs.getString(this@AppointmentDetailsActivity, "filepath")+ response.body()!!.data!!.documents!![i].file_name
                                 var audioButton=findViewById<ImageButton>(R.id.audiobtn)
                                 audioButton.visibility = View.VISIBLE
                                 if (this@AppointmentDetailsActivity::mp.isInitialized) mp.release()
                                 // MediaPlayer.create returns a player that is already prepared,
                                 // so its duration can be read on the next lines.
                                 mp = MediaPlayer.create(this@AppointmentDetailsActivity,Uri.parse(audio_url))
                                 // With looping on, the player never completes; it plays until it
                                 // is paused or the panel is tapped.
                                 mp.isLooping=true
                                 mp.setVolume(0.5f, 0.5f)
                                 totalTime=mp.duration
                                 // This overwrites the max of 0 that onCreate set while totalTime
                                 // was still unknown.
                                 findViewById<SeekBar>(R.id.positionBar).max = totalTime
                                 // Thread: polls until the screen is destroyed, where the player is
                                 // released (a released player throws IllegalStateException).
                                 Thread(Runnable {
                                     // The loop reads mp on every pass, so after a reassignment
                                     // each running thread reports the newest player.
                                     while (!isDestroyed) {
                                         try {
                                             var msg = Message()
                                             msg.what = mp.currentPosition
                                             handler.sendMessage(msg)
                                             // The one-second interval sets how often the bar and
                                             // labels refresh.
                                             Thread.sleep(1000)
                                         }
                                         catch (e:InterruptedException){
                                         }
                                         catch (e:IllegalStateException){
                                         }
                                     }
                                 }).start()
                             }
                         }
                     }
                 }
                    catch (e:Exception){
                 }
                }

            })

        }
        catch (e:Exception){
            toast("Error: Try again")
        }

        // A progress of 50 gives 0.5f, the same level the player starts at.
        val volumeBar = findViewById<SeekBar>(R.id.volumeBar)
        volumeBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                // Only drags by the user change the volume; changes made in code are ignored.
                if (fromUser) {
                    val volumeNum = progress / 100f
                    mp.setVolume(volumeNum, volumeNum)
                }
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            override fun onStopTrackingTouch(p0: SeekBar?) {

            }

        })


        val positionBar = findViewById<SeekBar>(R.id.positionBar)
        // The request above is asynchronous, so totalTime is normally still 0 here.
        positionBar.setMax(totalTime)
        positionBar.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // The handler moves this bar every second; without the fromUser check, each
                    // update would seek the player back to the spot it already had.
                    if (fromUser) {
                        mp.seekTo(progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                override fun onStopTrackingTouch(p0: SeekBar?) {

                }
            })

    }

    /**
     * The player is released before super.onDestroy.
     */
    override fun onDestroy() {
        if (::mp.isInitialized) mp.release()
        super.onDestroy()
    }

    /**
     * Converts milliseconds to m:ss, padding seconds below 10 with a zero: 125000 gives min 2 and
     * sec 5, so "2:05". Minutes are not capped, so 3725000 gives "62:05".
     */
    fun createTimeLabel(time: Int): String {
        var timeLabel: String
        val min = time / 1000 / 60
        val sec = time / 1000 % 60
        timeLabel = "$min:"
        if (sec < 10) timeLabel += "0"
        timeLabel += sec
        return timeLabel
    }

    /**
     * Toggles playback on mp and swaps the button background between the play and stop drawables
     * to match.
     */
    fun playBtnClick(v: View) {
        if (mp.isPlaying) {
            // Pause
            mp.pause()
            val playBtn = findViewById<Button>(R.id.playBtn)
            playBtn.setBackgroundResource(R.drawable.play)
        } else {
            mp.start()
            val playBtn = findViewById<Button>(R.id.playBtn)
            playBtn.setBackgroundResource(R.drawable.stop)
        }
    }

    /**
     * Reads the extras, fills the header, picks which buttons show from the appointment status and
     * wires the cancel, video call and rate buttons.
     */
    fun init() {
        doctorId = intent.getStringExtra("doctorId")
        doctorName = intent.getStringExtra("doctorName")
        appointmentId = intent.getStringExtra("appointmentId")
        patientId = intent.getStringExtra("patientId")
        roomId = intent.getStringExtra("roomId")
        apptDate = intent.getStringExtra("apptDate")
        apptTime = intent.getStringExtra("apptTime")
        type = intent.getStringExtra("type")
        doctorNotes= intent.getStringExtra("docnotes")
        rating= intent.getStringExtra("rating")
        apptstatus= intent.getStringExtra("apptstatus")
        review= intent.getStringExtra("review")
        ratingdoc= intent.getStringExtra("ratingdoc")
        profile= intent.getStringExtra("image_name")
        description= intent.getStringExtra("description")
        specialty= intent.getStringExtra("specialty")

        var profilepic=findViewById<CircleImageView>(R.id.profilepic)
        var displayspec=findViewById<TextView>(R.id.appt_details_time_doctor_spec)
        displayspec.text=specialty
        // The picture URL is the profilepicd string resource followed by the image name; if
        // loading fails, doctor_icon is shown instead.
        Glide.with(this).load(resources.getString(R.string.profilepicd) + profile)
            .error(resources.getDrawable(R.drawable.doctor_icon)).into(profilepic)

        findViewById<ImageView>(R.id.appt_details_back_btn).setOnClickListener {
            onBackPressed()
        }


        val doctorTitle = findViewById<TextView>(R.id.appt_details_time_doctor_title)
        doctorTitle.text = "Dr. " + doctorName

        // Date and time extras are joined with a space and parsed together; the output pattern
        // puts the date on one line and the 12-hour time on the next, so a time of 14:30:00 shows
        // as "02:30 PM".
        var sdfIn = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var date: Date? = null
        try{
            date = sdfIn.parse("$apptDate $apptTime")
        }catch (e: ParseException){
            e.printStackTrace()
        }
        sdfIn = SimpleDateFormat("dd MMM yyyy \nhh:mm a")
        var timeText = findViewById<TextView>(R.id.appt_details_time)
        // Left unset when the date could not be parsed.
        if (date != null) {
            timeText.text = sdfIn.format(date).toString()
        }
        // The check is case-sensitive: only "online" gets the fixed "Video Visit" wording, and any
        // other type is shown as given.
        if(type.equals("online", false)){
            val span = SpannableStringBuilder()
                .append("Your ")
                .bold { append("Video Visit ") }
                .append("appointment is with")
            findViewById<TextView>(R.id.request_text_title_1).text = span
        val type = findViewById<TextView>(R.id.appt_details_type)
        type.text="Video Visit"
    }
        else{
            val type = findViewById<TextView>(R.id.appt_details_type)
            type.text = this.type
            val span = SpannableStringBuilder()
                .append("Your ")
                .bold { append(this@AppointmentDetailsActivity.type) }
                .append(" appointment is with")
            findViewById<TextView>(R.id.request_text_title_1).text = span
        }
        val ratingdoc = findViewById<RatingBar>(R.id.ratingdoc1)
        // A missing or non-numeric ratingdoc throws here, which ends init early and lands in
        // onCreate's catch.
        ratingdoc.setRating(this.ratingdoc!!.toFloat())
        // A closed visit with rating "0" shows only the rate button; a closed visit that is
        // already rated shows neither the rate nor the cancel button.
        if(apptstatus.equals("closed",false)){
            if(rating.equals("0",false)){
                val btn1 = findViewById<Button>(R.id.cancel_appt_btn)
                btn1.visibility = View.INVISIBLE
                val btn = findViewById<Button>(R.id.rate_btn)
                btn.visibility = View.VISIBLE
                val ratingbar = findViewById<RatingBar>(R.id.ratingbar)
                ratingbar.visibility = View.INVISIBLE
            }
            else{
                val btn1 = findViewById<Button>(R.id.cancel_appt_btn)
                btn1.visibility = View.INVISIBLE
                val btn = findViewById<Button>(R.id.rate_btn)
                btn.visibility = View.INVISIBLE
                val ratingbar = findViewById<RatingBar>(R.id.ratingbar)
                ratingbar.visibility = View.INVISIBLE
            }
        }
        else{
            // Since equals is case-sensitive here, "cancelled" and "Cancelled" are listed
            // separately; a match shows the cancel button disabled, with "Appointment Cancelled"
            // as its text.
            if(apptstatus.equals("cancelled_patient",false)||apptstatus.equals("cancelled_patient",false)||apptstatus.equals("cancelled",false)||apptstatus.equals("Cancelled",false)){
                val btn = findViewById<Button>(R.id.rate_btn)
                btn.visibility = View.INVISIBLE
                val ratingbar = findViewById<RatingBar>(R.id.ratingbar)
                ratingbar.visibility = View.INVISIBLE
                val review = findViewById<TextView>(R.id.reviewtext)
                review.visibility = View.INVISIBLE
                val btn1 = findViewById<Button>(R.id.cancel_appt_btn)
                btn1.visibility = View.VISIBLE
                val btn2 = findViewById<Button>(R.id.cancel_appt_btn)
                btn2.isEnabled=false
                val btn3 = findViewById<Button>(R.id.cancel_appt_btn)
                btn3.text="Appointment Cancelled"
            }
            else{
                // Any other status, such as an open visit, shows the cancel button enabled and
                // hides the rating controls.
                val btn = findViewById<Button>(R.id.rate_btn)
                btn.visibility = View.INVISIBLE
                val ratingbar = findViewById<RatingBar>(R.id.ratingbar)
                ratingbar.visibility = View.INVISIBLE
                val review = findViewById<TextView>(R.id.reviewtext)
                review.visibility = View.INVISIBLE
                val btn1 = findViewById<Button>(R.id.cancel_appt_btn)
                btn1.visibility = View.VISIBLE
            }
        }
        // A null doctorNotes makes equals return false, so the null check still decides. Both null
        // and empty fall through to the placeholder.
        if(!doctorNotes.equals("",false)&&doctorNotes!=null){
            val notes = findViewById<TextView>(R.id.docnotes)
            notes.text = "Dr Notes: "+this.doctorNotes
        }
        else{
            val notes = findViewById<TextView>(R.id.docnotes)
            notes.text = "No doctor notes available."
        }

        // Patient notes follow the same rule as doctor notes: null or empty text shows the
        // placeholder.
        if(!description.equals("",false)&&description!=null) {
            var descriptionText=findViewById<TextView>(R.id.descriptionp)
            descriptionText.setText("Patient Notes: "+this.description)
        }
        else{
            var descriptionText=findViewById<TextView>(R.id.descriptionp)
            descriptionText.setText("No patient notes available.")
        }

        // Nothing is sent until the user confirms in the dialog; dismissing it leaves the
        // appointment as it is.
        findViewById<Button>(R.id.cancel_appt_btn).setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.cancel_confirm_dialog_title))
                .setMessage(resources.getString(R.string.cancel_confirm_dialog_message))
                .setPositiveButton(resources.getString(R.string.cancel_confirm_dialog_confirm),
                    object: DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {

            val progress = findViewById<ProgressBar>(R.id.progress1)
            progress.visibility = View.VISIBLE
            val userData = SharedPrefs.getUserData(this@AppointmentDetailsActivity)
            val sessionId = SharedPrefs.getString(this@AppointmentDetailsActivity, "sessionid")
            // The same session id and email pair as the notes request.
            val authToken = userData!!.email.toString()
            ApiUtils.getAPIService(this@AppointmentDetailsActivity).cancelAppointmentRequest(
                appointmentId!!,
                patientId!!, sessionId!!, authToken, "PATIENT").enqueue(object : Callback<CancelAppointmentResponse> {
                override fun onFailure(call: Call<CancelAppointmentResponse>, t: Throwable) {
                    val progress = findViewById<ProgressBar>(R.id.progress1)
                    progress.visibility = View.GONE
                    this@AppointmentDetailsActivity.toast("Something went wrong")
                }

                override fun onResponse(
                    call: Call<CancelAppointmentResponse>,
                    response: Response<CancelAppointmentResponse>
                ) {
                    val progress = findViewById<ProgressBar>(R.id.progress1)
                    progress.visibility = View.GONE
                    // A refusal (e.g. the visit is no longer open) keeps the screen.
                    if (!response.isSuccessful) {
                        this@AppointmentDetailsActivity.toast("Something went wrong")
                        return
                    }
                    this@AppointmentDetailsActivity.toast("Appointment cancelled !")
                    // After a successful cancel the appointments list opens with the patient id
                    // passed as an Int under "pid".
                    val intent = Intent(this@AppointmentDetailsActivity, MyAppointmentsActivityNew::class.java)
                    intent.putExtra("pid", patientId!!.toInt());
                    startActivity(intent);
                    // The caller receives result code 2 before this screen finishes.
                    setResult(2)
                    finish()
                }

            })
        }
    })
            .setNegativeButton(
                resources.getString(R.string.cancel_confirm_dialog_dismiss),
                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
            )
            .show()

        }

        // The video call screen gets the room id and the doctor's id and name.
        findViewById<ImageView>(R.id.video_call_btn).setOnClickListener {
            val intent = Intent(this, VideoCallActivity::class.java)
            intent.putExtra("roomId", roomId)
            intent.putExtra("doctorId", doctorId)
            intent.putExtra("doctorName", doctorName)
            startActivity(intent)
        }

        // Passes the appointment's extras to the rating screen, started for a result with request
        // code 0.
        findViewById<Button>(R.id.rate_btn).setOnClickListener {
            val intent = Intent(this, ratingActivity::class.java)
            intent.putExtra("doctorId", doctorId)
            intent.putExtra("doctorName", doctorName)
            intent.putExtra("appointmentId", appointmentId)
            intent.putExtra("patientId", patientId)
            intent.putExtra("roomId", roomId)
            intent.putExtra("apptDate", apptDate)
            intent.putExtra("apptTime", apptTime)
            intent.putExtra("apptstatus", apptstatus)
            intent.putExtra("rating", rating)
            startActivityForResult(intent,0)
        }
    }
}
