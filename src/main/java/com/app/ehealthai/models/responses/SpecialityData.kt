package com.app.ehealthai.models.responses

/**
 * All three fields are non-null Strings, including option_id and specialty_image.
 */
data class SpecialityData(
    val option_id: String,
    val title: String,
    val specialty_image: String
) {
    /** The advanced search reads the option id under this name. */
    val id: String get() = option_id
}
