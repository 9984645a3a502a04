// Stand-in for the Agora RTC SDK's video canvas (io.agora.rtc.video.VideoCanvas): the view a
// user's video is shown in. The stand-in engine keeps it and renders nothing.
package io.agora.rtc.video

import android.view.View

class VideoCanvas(val view: View?, val renderMode: Int, val uid: Int) {
    companion object {
        const val RENDER_MODE_HIDDEN = 1
        const val RENDER_MODE_FIT = 2
    }
}
