// Stands in for com.vansuita.pickimage.bean.PickResult (PickImage), which is not served and can't be
// had here: the image the picker hands back.
package com.vansuita.pickimage.bean

import android.graphics.Bitmap

class PickResult(val bitmap: Bitmap)
