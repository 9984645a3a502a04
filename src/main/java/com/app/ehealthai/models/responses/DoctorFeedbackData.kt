package com.app.ehealthai.models.responses

/**
 * A doctor's ratings; the list may be missing.
 */
data class DoctorFeedbackData(
    val rating: List<rating>?,
    val message: String
)
