/*
 * Pairs a required ticketData payload with an integer statuscode; neither may be null.
 */
package com.app.ehealthai.models.responses

data class AddTicketResponse (

  val data       : ticketData,
  val statuscode : Int

)
