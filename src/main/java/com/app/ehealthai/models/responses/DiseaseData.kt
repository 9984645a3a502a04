/*
 * Describes one disease by integer Id, speciality id, title and description.
 */
package com.app.ehealthai.models.responses

data class DiseaseData(
    val Id: Int,
    val SpecialityId: String,
    val title: String,
    val description: String
)
