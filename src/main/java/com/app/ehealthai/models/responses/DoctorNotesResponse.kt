package com.app.ehealthai.models.responses

/**
 * The doctor's notes on an appointment; data is nullable, its documents list is not.
 */
data class DoctorNotesResponse(
    val data: DoctorNotesData?,
    val statuscode: Int
)
