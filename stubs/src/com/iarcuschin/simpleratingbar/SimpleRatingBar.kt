// Stands in for com.iarcuschin.simpleratingbar.SimpleRatingBar (SimpleRatingBar), which is not
// served and can't be had here: a star bar that holds and reports its rating as a Float
// (getRating/setRating), in steps of 0.1 unless the layout sets android:stepSize.
package com.iarcuschin.simpleratingbar

import android.content.Context
import android.util.AttributeSet
import android.widget.RatingBar

class SimpleRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RatingBar(context, attrs) {

    init {
        if (attrs?.getAttributeValue("http://schemas.android.com/apk/res/android", "stepSize") == null) {
            stepSize = 0.1f
        }
    }
}
