package com.app.ehealthai.models.responses

/**
 * All three fields are non-null Strings, including option_id and specialty_image.
 */
data class SpecialityData(
    val option_id: String,
    val title: String,
    val specialty_image: String
)
