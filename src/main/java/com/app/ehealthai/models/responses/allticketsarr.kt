/*
 * Wraps a nullable list of alltickets records with a required message, so a null list stays
 * distinct from an empty one.
 */
package com.app.ehealthai.models.responses

data class allticketsarr(
    val data: List<alltickets>?,
    val message: String
)
