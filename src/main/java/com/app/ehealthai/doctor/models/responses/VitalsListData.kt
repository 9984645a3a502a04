package com.app.ehealthai.doctor.models.responses

/**
 * The patient's saved vitals; the list may be missing.
 */
data class VitalsListData(
    val vitals: List<VitalsData>?,
    val message: String
)
