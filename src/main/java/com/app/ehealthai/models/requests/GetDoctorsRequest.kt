/*
 * Doctor query filters, where cities and specialities are required and facilities may be null.
 */
package com.app.ehealthai.models.requests

data class GetDoctorsRequest(
    val cities: List<String>,
    val facilities: List<String>?,
    val specialities: List<String>
)
