/*
 * Wraps nullable DoctorAvailabilityData alongside an integer status code in one response.
 */
package com.app.ehealthai.models.responses

data class DoctorAvailability(
    val data: DoctorAvailabilityData?,
    val statuscode: Int
)
