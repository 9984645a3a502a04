/*
 * Describes one file by id, its file_name and a doc_type string.
 */
package com.app.ehealthai.models.responses

data class notes(
    val id:Int,
    val doc_type:String,
    val file_name:String
)
