package com.app.ehealthai.models.responses

/**
 * temperature and dateTime stay raw strings, so callers must parse or format them.
 */
data class history(
    val id:Int,
    val score:Int,
    val temperature:String,
    val dateTime:String
)
