package com.app.ehealthai.doctor.models.responses

/**
 * data is nullable, so check it before reading the vitals history.
 */
data class GetVitalsResponse(
    val data: VitalsListData?,
    val statuscode: Int
)
