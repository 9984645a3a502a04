/*
 * Holds one record of id, creation date, status, subject and description, all as non-null strings.
 */
package com.app.ehealthai.models.responses

data class alltickets(
    val ticket_id: String,
    val create_date: String,
    val status : String,
    val subject: String,
    val description: String
)
