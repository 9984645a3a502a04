// Stand-in for the Fabric SDK host (io.fabric.sdk.android.Fabric), which is not served: it starts
// the kits it is given, and the only kit the app passes is the Crashlytics crash logger.
package io.fabric.sdk.android

import android.content.Context
import com.crashlytics.android.Crashlytics

object Fabric {
    @JvmStatic
    fun with(context: Context, vararg kits: Crashlytics) {
        kits.forEach { it.start(context) }
    }
}
