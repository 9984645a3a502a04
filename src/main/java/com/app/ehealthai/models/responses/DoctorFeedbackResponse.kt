package com.app.ehealthai.models.responses

/**
 * data is nullable, so check it before reading the ratings.
 */
data class DoctorFeedbackResponse(
    val data: DoctorFeedbackData?,
    val statuscode: Int
)
