/*
 * Holds a nullable list of notes entries, so null must be handled apart from an empty list.
 */
package com.app.ehealthai.models.responses

data class docnotes(
    val documents: List<notes>?
)
