/*
 * Holds one notification's user, doctor ID, icon, body, title and sent values; every field has a
 * default, so callers may omit any of them.
 */
package com.app.ehealthai.models.local.Notification

data class Data(
    val user: String = "",
    val doctorId: String= "",
    val icon: Int = 1,
    val body: String = "",
    val title: String = "",
    val sent: String = "")
