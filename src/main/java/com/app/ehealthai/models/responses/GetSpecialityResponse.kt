/*
 * Carries a list of SpecialityData with a message and success flag.
 */
package com.app.ehealthai.models.responses

data class GetSpecialityResponse(
    val data: List<SpecialityData>,
    val message: String,
    val success: Boolean
)
