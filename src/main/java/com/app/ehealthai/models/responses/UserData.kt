package com.app.ehealthai.models.responses

/**
 * The signed-in patient, as the server sends it and as SharedPrefs keeps it. Only id is always
 * there; the profile fields may be missing until the patient fills them in.
 */
data class UserData(
    val id: Int,
    val email: String?,
    val title: String?,
    val fname: String,
    val lname: String,
    val DOB: String?,
    val sex: String?,
    val phone_contact: String?,
    val city: String?,
    val country_code: String?,
    val blood_group: String?,
    var profile_picture: String?,
    var profile_image: String?
)
