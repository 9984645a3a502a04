/*
 * Links one doctor and one patient, by id and name, to an apptid.
 */
package com.app.ehealthai.models.responses

data class list(
    val doc_name:String,
    val doc_id:Int,
    val patient_id:Int,
    val patient_name:String,
    val apptid:Int
)
