package com.app.ehealthai.models.responses

/**
 * A doctor's open "HH:mm" slots on one day, walk-in and online, and the slot length in minutes as
 * text. Either list may be missing.
 */
data class DoctorAvailabilityData(
    val interval: String,
    val openslots_walkin: List<String>?,
    val openslots_online: List<String>?
)
