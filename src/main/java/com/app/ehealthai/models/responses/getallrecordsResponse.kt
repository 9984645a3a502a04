/*
 * Pairs a non-nullable list of gardata entries with an integer statuscode.
 */
package com.app.ehealthai.models.responses

data class getallrecordsResponse(
    val data: List<gardata>,
    val statuscode: Int
)
