package com.app.ehealthai.models.responses

/**
 * Temperature and DateTime stay raw strings, so callers must parse or format them.
 */
data class history(
    val Id:Int,
    val Score:Int,
    val Temperature:String,
    val DateTime:String
)
