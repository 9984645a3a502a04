/*
 * Shows one chat's messages in list order, one row per Chat. Each bind compares the message's
 * senderId with the patientId given at construction. A match aligns the row to the end and uses
 * the sent bubble; any other sender gets the start and the received bubble. The time line is
 * formatted from timeStamp when it parses as a whole number.
 */
package com.app.ehealthai.adapters.recyclerViewAdapters

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.ehealthai.R
import com.app.ehealthai.models.local.Chat
import java.text.SimpleDateFormat
import java.util.Date

/**
 * A chat room's messages, oldest first: the patient's own on the right, the doctor's on the left,
 * each with the time it was sent (timeStamp is in milliseconds).
 */
class ChatRecyclerViewAdapter(val context: Context, val patientId: String, val messages: List<Chat>) :
    RecyclerView.Adapter<ChatRecyclerViewAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val row: LinearLayout by lazy { itemView.findViewById<LinearLayout>(R.id.chat_row) }
        val bubble: LinearLayout by lazy { itemView.findViewById<LinearLayout>(R.id.chat_bubble) }
        val message: TextView by lazy { itemView.findViewById<TextView>(R.id.chat_message) }
        val time: TextView by lazy { itemView.findViewById<TextView>(R.id.chat_time) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chat_recycler_view, parent, false))
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val chat = messages[position]
        // Both branches below set gravity and background on every bind, because a recycled holder
        // still carries the previous message's side.
        val mine = chat.senderId == patientId
        holder.row.gravity = if (mine) Gravity.END else Gravity.START
        holder.bubble.setBackgroundResource(if (mine) R.drawable.c4_chat_sent else R.drawable.c4_chat_received)
        holder.message.text = chat.message
        // A timeStamp that is not a whole number, such as an empty one, is shown as it stands. A
        // number is read as epoch milliseconds and formatted in the device's default locale and
        // time zone.
        holder.time.text = chat.timeStamp.toLongOrNull()?.let { SimpleDateFormat("dd MMM, hh:mm a").format(Date(it)) } ?: chat.timeStamp
    }
}
