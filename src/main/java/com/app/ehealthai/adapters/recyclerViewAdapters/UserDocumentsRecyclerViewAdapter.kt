/*
 * Shows a patient's uploaded documents as list rows and handles each row's open and delete
 * actions. Each row's address is the stored "filepath" prefix followed by the file name. A tap
 * picks an action by extension: the caller's image callback, an outside viewer app, or an audio
 * player dialog built right in the click handler. The audio dialog ties a MediaPlayer, a polling
 * thread and a main-thread Handler together, with the clip length kept in the adapter-wide
 * totalTime field. Delete asks for confirmation, calls the delete endpoint with the session token
 * and user email, and removes the row from filesList once the reply succeeds.
 */
package com.app.ehealthai.adapters.recyclerViewAdapters

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.app.ehealthai.R
import com.app.ehealthai.models.responses.CancelAppointmentResponse
import com.app.ehealthai.models.responses.Document
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.squareup.picasso.Picasso
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * filesList is the caller's own MutableList reference, so rows removed after a delete are gone
 * from the caller's list as well. openDialog receives the full file address for image files only.
 */
class UserDocumentsRecyclerViewAdapter(
    val context: Context,
    val filesList: MutableList<Document>,
    private var totalTime: Int = 0,
    var openDialog: (imgUrl: String) -> Unit
) : RecyclerView.Adapter<UserDocumentsRecyclerViewAdapter.ViewHolder>() {

    /**
     * The row is inflated with attachToRoot false because RecyclerView attaches the returned view
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserDocumentsRecyclerViewAdapter.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_user_documents_recycler_view, parent, false)
        )
    }

    /**
     * The count reads filesList live, so every removal from it must be followed by the notify
     * calls in the delete callback.
     */
    override fun getItemCount(): Int {
        return filesList.size
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: UserDocumentsRecyclerViewAdapter.ViewHolder, position: Int) {
        // The address is plain concatenation with no separator added: a prefix ending in "/docs/"
        // and "scan.pdf" gives ".../docs/scan.pdf".
        val file = filesList[position]
        val url = SharedPrefs.getString(
            context,
            "filepath"
        ) + file.file_name
        Log.e("Url ", url)
        // A name with no dot gets no tap handler in this bind.
        if (file.file_name.contains(".")) {
            // Only the segment after the last dot counts, and the match is case-sensitive:
            // "scan.pdf" and "a.b.pdf" give "pdf", and "SCAN.PDF" gives "PDF", which matches no
            // branch below.
            val fileNameExtension = file.file_name.split(".").last()
            // The handler captures this row's extension and address at bind time, so a tap acts on
            // the file bound here.
            holder.FileLayout.setOnClickListener {
                // Only the audio branch assigns the player; the other branches never touch it.
                var mp: MediaPlayer
                try {
                    // Image files go to the caller's callback, which decides how to display the
                    // address.
                    if (fileNameExtension.equals("png") || fileNameExtension.equals("jpg") || fileNameExtension.equals("jpeg")) {
                        openDialog(url)
                    } else if (fileNameExtension.equals("pdf") || fileNameExtension.equals("xls") || fileNameExtension.equals(
                            "xlsx"
                        ) || fileNameExtension.equals("doc") || fileNameExtension.equals("docx")
                    ) {
                        // If no installed app can handle the address, startActivity throws
                        // ActivityNotFoundException, which the outer catch turns into the error
                        // toast.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        context.startActivity(intent)
                    } else if (fileNameExtension.equals("m4a") || fileNameExtension.equals("amr") || fileNameExtension.equals(
                            "mp3"
                        ) || fileNameExtension.equals("3gp") || fileNameExtension.equals(
                            "ogg"
                        ) || fileNameExtension.equals("aac")
                    ) {
                        // The dialog cannot be cancelled, so back and outside taps do nothing and
                        // it closes only through the cross button, which also releases the player.
                        val dialog = Dialog(context)
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.setCancelable(false)
                        dialog.setContentView(R.layout.audioplayer_custom_layout)
                        val volumeBar = dialog.findViewById<SeekBar>(com.app.ehealthai.patient.R.id.volumeBar)
                        val positionBar = dialog.findViewById<SeekBar>(com.app.ehealthai.patient.R.id.positionBar)
                        val playBtn = dialog.findViewById<Button>(com.app.ehealthai.patient.R.id.playBtn)
                        val elapsedTimeLabel = dialog.findViewById<TextView>(com.app.ehealthai.patient.R.id.elapsedTimeLabel)
                        val remainingTimeLabel = dialog.findViewById<TextView>(com.app.ehealthai.patient.R.id.remainingTimeLabel)
                        val cross = dialog.findViewById<ImageView>(R.id.cross)
                        // The dialog appears before the clip is prepared, so the labels and bar
                        // show their initial values until the first poll arrives.
                        dialog.show()
                        // The Handler is created inside the click listener on the main thread, so
                        // handleMessage runs there and may update views that the polling thread
                        // cannot touch. The position travels in msg.what, in milliseconds.
                        var handler = object : Handler() {
                            override fun handleMessage(msg: Message) {
                                val currentPosition = msg.what
                                // Update positionBar.
                                positionBar.progress = currentPosition

                                // Update Labels.
                                val elapsedTime = createTimeLabel(currentPosition)
                                elapsedTimeLabel.text = elapsedTime

                                // For example, totalTime 185000 and position 65000 leave 120000,
                                // shown as "2:00". Before the clip is prepared, totalTime still
                                // holds 0 or a previous clip's length.
                                val remainingTime = createTimeLabel(totalTime - currentPosition)
                                remainingTimeLabel.text = remainingTime
                            }
                        }
                        // The clip is prepared off the main thread. A source that cannot be set
                        // throws into the outer catch, one that cannot be prepared gets the same
                        // error toast from the error listener.
                        mp = MediaPlayer()
                        // setDataSource runs synchronously, so a bad address throws here, before
                        // any listener is attached.
                        mp.setDataSource(context, Uri.parse(url))
                        mp.setOnErrorListener { _, _, _ ->
                            Toast.makeText(context, "Error : File cannot be opened", Toast.LENGTH_LONG).show()
                            // Returning true marks the error as handled, so the player does not go
                            // on to call a completion listener.
                            true
                        }
                        // With looping on, playback wraps to the start at the end of the clip, so
                        // play is not reset by a completion.
                        mp.isLooping = true
                        // The clip starts at half volume on both channels; the volume bar's
                        // starting position is not set here.
                        mp.setVolume(0.5f, 0.5f)
                        // totalTime is a field shared by the whole adapter. The latest opened
                        // clip's duration overwrites it once prepared, and both the remaining-time
                        // label and the bar max read it. Play waits until then.
                        playBtn.isEnabled = false
                        mp.setOnPreparedListener { totalTime = it.duration; positionBar.max = totalTime; playBtn.isEnabled = true }
                        mp.prepareAsync()
        //<------------------------------------ Position Bar STARTS -------------------------->
                        Thread {
                            // Polls until the dialog is closed; a read racing the release is
                            // dropped.
                            while (dialog.isShowing) {
                                // Each pass posts one position reading, then sleeps one second, so
                                // the bar and labels update at most once a second.
                                try {
                                    val msg = Message()
                                    msg.what = mp.currentPosition
                                    handler.sendMessage(msg)
                                    Thread.sleep(1000)
                                } catch (e: Exception) {

                                }
                            }
                        }.start()
        //<------------------------------------ Position Bar ENDS --------------------------->
        //<------------------------------------  Volume Bar STARTS ------------------------->
                        volumeBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                            override fun onProgressChanged(
                                seekBar: SeekBar?, progress: Int,
                                fromUser: Boolean
                            ) {
                                if (fromUser) {
                                    // With a bar max of 100, this maps progress onto the player's
                                    // 0.0 to 1.0 range; for example, 75 gives 0.75.
                                    val volumeNum = progress / 100f
                                    mp.setVolume(volumeNum, volumeNum)
                                }
                            }

                            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
                        })
        //<------------------------------------ Volume Bar ENDS ---------------------------->
        //<------------------------------------  Position Bar STARTS ------------------------>
                        positionBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                            override fun onProgressChanged(
                                seekBar: SeekBar?, progress: Int,
                                fromUser: Boolean
                            ) {
                                // The once-a-second updates set progress with fromUser false, so
                                // only the user's drags reach seekTo, and the polling never feeds
                                // back into seeking.
                                if (fromUser) {
                                    mp.seekTo(progress)
                                }
                            }

                            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
                        })
        //<------------------------------------ Position Bar ENDS -------------------------->
        //<--------------------------------------- Button Listener STARTS ----------------->
                        playBtn.setOnClickListener {
                            // A single button toggles play and pause and swaps its icon to match
                            // the new state.
                            if (mp.isPlaying) {
                                mp.pause()
                                playBtn.setBackgroundResource(R.drawable.play)
                            } else {
                                mp.start()
                                playBtn.setBackgroundResource(R.drawable.stop)
                            }
                        }
        //<--------------------------------------- Button Listener ENDS ------------------>
        //<--------------------------------------- Dialog Cross Button STARTS ----------->
                        cross.setOnClickListener {
                            // stop throws when the player is not in a stoppable state (for
                            // example, still preparing). The exception is ignored so that the
                            // dismiss and release below still run.
                            try {
                                mp.stop()
                                playBtn.setBackgroundResource(R.drawable.play)
                            } catch (e: Exception) {
                            }
                            dialog?.let { it.dismiss() }
                            // Release comes after dismiss. Dismissing makes isShowing false, which
                            // ends the polling loop at its next check.
                            mp.release()
                        }
        //<--------------------------------------- Dialog Cross Button ENDS ------------->
                    } else if (fileNameExtension.equals("png") && fileNameExtension.equals("jpg") && fileNameExtension.equals("jpeg")) {
                    }
                } catch (e: java.lang.Exception) {
                    //If File cannot be made visible :
                    Toast.makeText(
                        context,
                        "Error : File cannot be opened",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }

        //If file name has . :
        if (file.file_name.contains(".")){
            // Only pdf rows get the fixed icon. Every other dotted name, including audio and
            // office files, goes to Picasso as an image, and the grey placeholder is shown when
            // loading fails.
            if (file.file_name.split(".").last().equals("pdf")){
                holder.FileImage.setImageResource(R.drawable.pdficonn)
            }
            else {
                Picasso.get().load(url)
                    .error(context.resources.getDrawable(R.drawable.ic_image_grey_24dp))
                    .into(holder.FileImage)
            }
        }
        //If file title is not empty  or not null :

        try {
            // Kotlin's equals on a nullable String returns false for null, so a null title skips
            // the first branch and falls back to file_name, as an empty title does.
            if (!file.filetitle.equals("") && file.filetitle != null) {
                holder.FileName.text = file.filetitle
            } else
                holder.FileName.text = file.file_name
        } catch (e: Exception) {
            holder.FileName.text = file.file_name
        }
        // The date and document type are shown exactly as the Document holds them, with no
        // formatting.
        holder.FileDate.text = file.create_date
        holder.FileType.text = file.doc_type
        //Delete File :

        holder.delf.setOnClickListener(View.OnClickListener {
            // The request is sent only after the user confirms with "Yes".
            val builder = AlertDialog.Builder(context)
            builder.setTitle("Delete File")
            builder.setMessage("Are you sure you want to delete this file?")
            builder.setPositiveButton("Yes", DialogInterface.OnClickListener { dialogInterface, it ->
                holder.progress_chr.visibility = View.VISIBLE
                val documentId = file.id
                val token = SharedPrefs.getString(context, "sessionid")
                val email = SharedPrefs.getUserData(context)!!.email.toString()
                // The document id is sent as a string together with the file name, the session
                // token, the user email and the fixed role "PATIENT".
                ApiUtils.getAPIService(context).delete_patient_docs(
                    documentId.toString(),
                    file.file_name,
                    token!!,
                    email,
                    "PATIENT"
                ).enqueue(object : Callback<CancelAppointmentResponse> {
                    override fun onFailure(call: Call<CancelAppointmentResponse>, t: Throwable) {
                        holder.progress_chr.visibility = View.GONE
                        // On a network failure, the throwable's text is shown and the list stays
                        // as it was.
                        Toast.makeText(context, t.toString(), Toast.LENGTH_LONG).show()
                    }
                    override fun onResponse(call: Call<CancelAppointmentResponse>, response: Response<CancelAppointmentResponse>) {
                        holder.progress_chr.visibility = View.GONE
                        // A non-2xx reply leaves filesList and the rows untouched.
                        if (!response.isSuccessful) {
                            Toast.makeText(context, "Something went wrong!", Toast.LENGTH_LONG).show()
                            return
                        }
                        Toast.makeText(
                            context,
                            "File Deleted Successfully !",
                            Toast.LENGTH_LONG
                        ).also { toast ->
                            toast.show()
                        }
                        // Removes the deleted file's row where it stands now (earlier deletes may have
                        // moved it) and refreshes the rows after it, so the indices shown stay in step
                        // with filesList.
                        val index = filesList.indexOf(file)
                        filesList.removeAt(index)
                        notifyItemRemoved(index)
                        notifyItemRangeChanged(index, filesList.size)
                        notifyDataSetChanged()
                    }
                })
            })
            builder.setNegativeButton("No", DialogInterface.OnClickListener { _, _ ->
            })
            val ad = builder.create()
            ad.show()
        })

    }
    //<---------------------------------------- Timer Function STARTS ------------------------>
    fun createTimeLabel(time: Int): String {
        // Converts milliseconds to "m:ss" by integer division. For example, 125000 gives min 2 and
        // sec 5, so "2:05", and 65432 gives 1 and 5, so "1:05", with the leftover milliseconds
        // dropped.
        val min = time / 1000 / 60
        val sec = time / 1000 % 60
        var timeLabel = "$min:"
        // Seconds below ten get a leading zero so the label always shows two seconds digits.
        if (sec < 10) timeLabel += "0"
        timeLabel += sec
        return timeLabel
    }
    // <---------------------------------------- Timer Function ENDS -------------------------->

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view is looked up on first access and then cached for the holder's lifetime, so
         * rebinding does not repeat findViewById.
         */
        val FileImage: ImageView by lazy { itemView.findViewById(R.id.file_preview) }
        val FileName: TextView by lazy { itemView.findViewById(R.id.file_name) }
        val FileDate: TextView by lazy { itemView.findViewById(R.id.date) }
        val FileType: TextView by lazy { itemView.findViewById(R.id.type_name) }
        val FileLayout: RelativeLayout by lazy { itemView.findViewById(R.id.file_layout) }
        val delf: ImageView by lazy { itemView.findViewById(R.id.delf) }
        val progress_chr : ProgressBar by lazy { itemView.findViewById(R.id.progress_dfr) }
    }
}
