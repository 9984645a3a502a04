/*
 * A single shared Runnable instance whose run method does nothing.
 */
package com.app.ehealthai.ui.activities

internal object EmptyRunnable : Runnable {
    override fun run() {}

}
