/*
 * Holds a single value of type list, not a collection, beside a message string.
 */
package com.app.ehealthai.models.responses

data class datalist(
    val list: list,
    val message: String
)
