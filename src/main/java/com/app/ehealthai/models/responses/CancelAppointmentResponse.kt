/*
 * Pairs a required CancelAppointmentData payload with an integer statuscode; neither may be null.
 */
package com.app.ehealthai.models.responses

data class CancelAppointmentResponse (

  val data       : CancelAppointmentData,
  val statuscode : Int

)
