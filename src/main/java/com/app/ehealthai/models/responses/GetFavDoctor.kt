/*
 * Carries a list of FavDoctorData with a message and success flag.
 */
package com.app.ehealthai.models.responses

data class GetFavDoctor(
    val data: List<FavDoctorData>,
    val message: String,
    val success: Boolean
)
