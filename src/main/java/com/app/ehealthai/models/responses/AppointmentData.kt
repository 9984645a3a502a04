/*
 * Carries a message and an appointment_id, both as required non-null strings.
 */
package com.app.ehealthai.models.responses

data class AppointmentData (

  val message        : String,
  val appointment_id : String

)
