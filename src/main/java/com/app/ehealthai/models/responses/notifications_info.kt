/*
 * Holds one notification's title, body, date and imageurl, all as plain strings.
 */
package com.app.ehealthai.models.responses

data class notifications_info(
    val title:String,
    val body:String,
    val date:String,
    val imageurl:String
)
