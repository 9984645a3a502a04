/*
 * Ties a Float rating_number to doctorid and pid; every String field here is nullable.
 */
package com.app.ehealthai.models.responses

data class rating(
    val id:Int,
    val doctorid:Int,
    val pid:Int,
    val fname:String?,
    val lname:String?,
    val profile_image:String?,
    val rating_number:Float,
    val title:String?,
    val comments:String?
)
