// Stands in for com.vansuita.pickimage.listeners.IPickCancel (PickImage), which is not served and
// can't be had here.
package com.vansuita.pickimage.listeners

fun interface IPickCancel {
    fun onCancelClick()
}
