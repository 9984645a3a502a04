/*
 * Pairs a nullable list of ambulance_info entries with a message string.
 */
package com.app.ehealthai.models.responses

data class ambulance_infoListData(
    val ambulance_info: List<ambulance_info>?,
    val message: String
)
