// Stands in for com.warkiz.widget.IndicatorSeekBar (IndicatorSeekBar), which is not served and
// can't be had here: a seek bar (0..100 unless the layout sets android:max) whose progress can be
// set from a Float, rounded to the nearest whole step.
package com.warkiz.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar

class IndicatorSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SeekBar(context, attrs) {

    fun setProgress(progress: Float) {
        setProgress(Math.round(progress))
    }
}
