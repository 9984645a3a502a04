/*
 * Pairs a required AddRatingData payload with an integer statuscode; neither may be null.
 */
package com.app.ehealthai.models.responses

data class AddRatingResponse (

  val data       : AddRatingData,
  val statuscode : Int

)
