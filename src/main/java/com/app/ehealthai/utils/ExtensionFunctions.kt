/*
 * Provides small shared helpers: a short toast, a yes/no cancel-confirmation dialog, and two
 * string converters for dates and times. convertFromXToXX zero-pads single-digit month strings.
 * convertTimeFormat converts between 12-hour "h:m" plus an am/pm flag and 24-hour "HH:mm", in
 * whichever direction the flag's presence selects. The receiver-style wrappers only forward to the
 * plain functions. No state is shared between calls.
 */
package com.app.ehealthai.utils

import android.content.Context
import android.content.DialogInterface
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.app.ehealthai.R

/**
 * Shows the message with Toast.LENGTH_SHORT on this context.
 */
fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/** The form most screens call: toast(context, message). */
@JvmName("toastIn")
fun toast(context: Context, message: String) = context.toast(message)

/** The receiver form of convertFromXToXX, e.g. month.toString().convertFromXToXX(). */
@JvmName("convertFromXToXXOf")
fun String.convertFromXToXX(): String = convertFromXToXX(this)

/** The receiver form of convertTimeFormat, e.g. time.convertTimeFormat(null). */
@JvmName("convertTimeFormatOf")
fun String.convertTimeFormat(aside: String?): String = convertTimeFormat(this, aside)

/**
 * Only the exact strings "1" to "9" are padded. Everything else comes back unchanged, e.g. "10"
 * stays "10", "0" stays "0" and "01" stays "01".
 */
fun convertFromXToXX(month: String): String{
    var month_XX: String = month
    if (month == "1"){
        month_XX = "01"
    }
    else if (month == "2"){
        month_XX = "02"
    }
    else if (month == "3"){
        month_XX = "03"
    }
    else if (month == "4"){
        month_XX = "04"
    }
    else if (month == "5"){
        month_XX = "05"
    }
    else if (month == "6"){
        month_XX = "06"
    }
    else if (month == "7"){
        month_XX = "07"
    }
    else if (month == "8"){
        month_XX = "08"
    }
    else if (month == "9"){
        month_XX = "09"
    }

    return month_XX
}

/**
 * A non-null aside converts 12-hour input to 24-hour, e.g. ("3:5", "pm") gives "15:05". A null
 * aside converts 24-hour input to 12-hour with a suffix, e.g. ("15:30", null) gives "03:30 pm".
 */
fun convertTimeFormat(time: String, aside: String?): String{
    var newTime = time

    // Input with no colon throws here, because index 1 is then missing. Parts after a second colon
    // are dropped, so "13:30:00" with a null aside gives "01:30 pm".
    val timeSplit = time.split(":")
    // Single-digit minutes are padded. Two-digit minutes such as "05" or "45" pass through the
    // else branch as they are.
    var minute = if (timeSplit[1] == "0"){
        "00"
    }
    else if (timeSplit[1] == "1"){
        "01"
    }
    else if (timeSplit[1] == "2"){
        "02"
    }
    else if (timeSplit[1] == "3"){
        "03"
    }
    else if (timeSplit[1] == "4"){
        "04"
    }
    else if (timeSplit[1] == "5"){
        "05"
    }
    else if (timeSplit[1] == "6"){
        "06"
    }
    else if (timeSplit[1] == "7"){
        "07"
    }
    else if (timeSplit[1] == "8"){
        "08"
    }
    else if (timeSplit[1] == "9"){
        "09"
    }
    else{
        timeSplit[1]
    }

    // Only the exact string "am" takes the morning branch. Any other non-null value, such as "pm",
    // "AM" or "", is converted as afternoon.
    newTime = if (aside != null){
        if (aside == "am"){
            // 12 am maps to hour "00", e.g. ("12:15", "am") gives "00:15".
            if (timeSplit[0] == "12"){
                "00:$minute"
            }
            else if (timeSplit[0] == "1" || timeSplit[0] == "01"){
                "01:$minute"
            }
            else if (timeSplit[0] == "2" || timeSplit[0] == "02"){
                "02:$minute"
            }
            else if (timeSplit[0] == "3" || timeSplit[0] == "03"){
                "03:$minute"
            }
            else if (timeSplit[0] == "4" || timeSplit[0] == "04"){
                "04:$minute"
            }
            else if (timeSplit[0] == "5" || timeSplit[0] == "05"){
                "05:$minute"
            }
            else if (timeSplit[0] == "6" || timeSplit[0] == "06"){
                "06:$minute"
            }
            else if (timeSplit[0] == "7" || timeSplit[0] == "07"){
                "07:$minute"
            }
            else if (timeSplit[0] == "8" || timeSplit[0] == "08"){
                "08:$minute"
            }
            else if (timeSplit[0] == "9" || timeSplit[0] == "09"){
                "09:$minute"
            }
            else if (timeSplit[0] == "10"){
                "10:$minute"
            }
            else if (timeSplit[0] == "11"){
                "11:$minute"
            }
            else{
                // An hour not listed, e.g. "13" or "0", returns the whole input unchanged, with
                // the minute not padded.
                newTime
            }
        }
        else{
            // 12 pm stays "12", e.g. ("12:0", "pm") gives "12:00".
            if (timeSplit[0] == "12"){
                "12:$minute"
            }
            else if (timeSplit[0] == "1" || timeSplit[0] == "01"){
                "13:$minute"
            }
            else if (timeSplit[0] == "2" || timeSplit[0] == "02"){
                "14:$minute"
            }
            else if (timeSplit[0] == "3" || timeSplit[0] == "03"){
                "15:$minute"
            }
            else if (timeSplit[0] == "4" || timeSplit[0] == "04"){
                "16:$minute"
            }
            else if (timeSplit[0] == "5" || timeSplit[0] == "05"){
                "17:$minute"
            }
            else if (timeSplit[0] == "6" || timeSplit[0] == "06"){
                "18:$minute"
            }
            else if (timeSplit[0] == "7" || timeSplit[0] == "07"){
                "19:$minute"
            }
            else if (timeSplit[0] == "8" || timeSplit[0] == "08"){
                "20:$minute"
            }
            else if (timeSplit[0] == "9" || timeSplit[0] == "09"){
                "21:$minute"
            }
            else if (timeSplit[0] == "10"){
                "22:$minute"
            }
            else if (timeSplit[0] == "11"){
                "23:$minute"
            }
            else{
                newTime
            }
        }
    }
    else{
        // Hour "0" or "00" becomes "12 am", e.g. "0:7" gives "12:07 am".
        if (timeSplit[0] == "0" || timeSplit[0] == "00"){
            "12:$minute am"
        }
        else if (timeSplit[0] == "1" || timeSplit[0] == "01"){
            "01:$minute am"
        }
        else if (timeSplit[0] == "2" || timeSplit[0] == "02"){
            "02:$minute am"
        }
        else if (timeSplit[0] == "3" || timeSplit[0] == "03"){
            "03:$minute am"
        }
        else if (timeSplit[0] == "4" || timeSplit[0] == "04"){
            "04:$minute am"
        }
        else if (timeSplit[0] == "5" || timeSplit[0] == "05"){
            "05:$minute am"
        }
        else if (timeSplit[0] == "6" || timeSplit[0] == "06"){
            "06:$minute am"
        }
        else if (timeSplit[0] == "7" || timeSplit[0] == "07"){
            "07:$minute am"
        }
        else if (timeSplit[0] == "8" || timeSplit[0] == "08"){
            "08:$minute am"
        }
        else if (timeSplit[0] == "9" || timeSplit[0] == "09"){
            "09:$minute am"
        }
        else if (timeSplit[0] == "10"){
            "10:$minute am"
        }
        else if (timeSplit[0] == "11"){
            "11:$minute am"
        }
        else if (timeSplit[0] == "12"){
            "12:$minute pm"
        }
        else if (timeSplit[0] == "13"){
            "01:$minute pm"
        }
        else if (timeSplit[0] == "14"){
            "02:$minute pm"
        }
        else if (timeSplit[0] == "15"){
            "03:$minute pm"
        }
        else if (timeSplit[0] == "16"){
            "04:$minute pm"
        }
        else if (timeSplit[0] == "17"){
            "05:$minute pm"
        }
        else if (timeSplit[0] == "18"){
            "06:$minute pm"
        }
        else if (timeSplit[0] == "19"){
            "07:$minute pm"
        }
        else if (timeSplit[0] == "20"){
            "08:$minute pm"
        }
        else if (timeSplit[0] == "21"){
            "09:$minute pm"
        }
        else if (timeSplit[0] == "22"){
            "10:$minute pm"
        }
        else if (timeSplit[0] == "23"){
            "11:$minute pm"
        }
        else{
            // Hours outside "0" to "23", or padded forms such as "013", return the input unchanged
            // with no suffix.
            newTime
        }
    }

    return newTime
}

/**
 * returnSure runs only when the confirm button is pressed. The dismiss button closes the dialog
 * without calling it.
 */
fun Context.showCancelDialog(returnSure: () -> Unit){
    AlertDialog.Builder(this)
        .setTitle(resources.getString(R.string.cancel_confirm_dialog_title))
        .setMessage(resources.getString(R.string.cancel_confirm_dialog_message))
        .setPositiveButton(resources.getString(R.string.cancel_confirm_dialog_confirm)) {_, _ ->
            returnSure()
        }
        .setNegativeButton(resources.getString(R.string.cancel_confirm_dialog_dismiss)) { dialog, _ ->
            dialog?.dismiss()
        }
        .show()
}
