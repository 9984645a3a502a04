package com.app.ehealthai.models.responses

/**
 * One stored patient file: its name on the server, the title the patient gave it (may be missing),
 * its upload date and kind.
 */
data class Document(
    val id: Int,
    val file_name: String,
    val filetitle: String?,
    val create_date: String,
    val doc_type: String
)
