/*
 * Pairs the appointment list with a message string, forming the response payload.
 */
package com.app.ehealthai.models.responses

data class MyAppointmentsData(
    val list: List<MyAppointmentDetails>,
    val message: String
)
