package com.app.ehealthai.models.responses

/**
 * Capitalised property names are used as they stand; equality compares Id and Name.
 */
data class chronicconditions(
    val Id: Int,
    val Name: String
)
