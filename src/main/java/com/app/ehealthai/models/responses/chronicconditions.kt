package com.app.ehealthai.models.responses

/**
 * Id keeps its capital, name is read in lower case; equality compares both.
 */
data class chronicconditions(
    val Id: Int,
    val name: String
)
