package com.app.ehealthai.models.responses

/**
 * data is nullable, so the ambulance list must be null-checked before use.
 */
data class GetAmbulanceResponse(
    val data: ambulance_infoListData?,
    val statuscode: Int
)
