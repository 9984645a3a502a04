package com.app.ehealthai.models.responses

/**
 * The id of a ticket just added; it travels on as a String extra.
 */
data class ticketData(
    val ticketid: String
)
