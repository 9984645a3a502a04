/*
 * Holds a title and a type, both non-nullable strings.
 */
package com.app.ehealthai.models.responses

data class gardata(
    val title: String,
    val type: String
)
