/*
 * Carries a list of DoctorData with a message and success flag.
 */
package com.app.ehealthai.models.responses

data class GetDoctorsResponse(
    val data: List<DoctorData>,
    val message: String,
    val success: Boolean
)
