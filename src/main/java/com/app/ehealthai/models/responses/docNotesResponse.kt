/*
 * Pairs a nullable docnotes payload with an integer statuscode, so readers must check data for
 * null.
 */
package com.app.ehealthai.models.responses

data class docNotesResponse(
    val data: docnotes?,
    val statuscode: Int
)
