/*
 * Wraps one message_id string; equality and copy work by value.
 */
package com.app.ehealthai.models.responses

data class Result(
    val message_id: String
)
