/*
 * Holds lists of CityData grouped under string keys, plus a message and success flag.
 */
package com.app.ehealthai.models.responses

data class GetCitiesResponse(
    val data: Map<String, List<CityData>>,
    val message: String,
    val success: Boolean
)
