// Stands in for com.vansuita.pickimage.listeners.IPickResult (PickImage), which is not served and
// can't be had here.
package com.vansuita.pickimage.listeners

import com.vansuita.pickimage.bean.PickResult

fun interface IPickResult {
    fun onPickResult(r: PickResult)
}
