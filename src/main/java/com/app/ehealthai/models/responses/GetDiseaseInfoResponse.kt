/*
 * Carries a list of DiseaseData with a message and success flag.
 */
package com.app.ehealthai.models.responses

data class GetDiseaseInfoResponse(
    val data: List<DiseaseData>,
    val message: String,
    val success: Boolean
)
