/*
 * Holds one required message string, compared by value as a data class.
 */
package com.app.ehealthai.models.responses

data class CancelAppointmentData (

  val message : String

)
