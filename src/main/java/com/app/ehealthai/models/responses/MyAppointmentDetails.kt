/*
 * Holds one appointment record as an immutable data class with flat string and integer fields.
 * Each instance is one entry in the appointments data list.
 */
package com.app.ehealthai.models.responses

/**
 * Only description is nullable, and DOB is typed Any, so it can take any value type.
 */
data class MyAppointmentDetails(
    val DOB: Any,
    val apptdate: String,
    val appttime: String,
    val city: String,
    val county: String,
    val description: String?,
    val fname: String,
    val id: Int,
    val lname: String,
    val phone_cell: String,
    val phone_contact: String,
    val sex: String,
    val dfname: String,
    val dlname: String,
    val specialty: String,
    val apptid: Int,
    val doctorid: Int,
    val pc_appt_type: String,
    val rating_number: String,
    val comments: String,
    val rating: String,
    val apptstatus: String,
    val doctor_notes: String,
    val roomid: String,
    val image_name: String
)
