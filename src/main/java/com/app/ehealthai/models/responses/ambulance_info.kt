/*
 * Describes one entry with name, phone, services, charges and location strings; only id and
 * company may be null.
 */
package com.app.ehealthai.models.responses

data class ambulance_info(
    val id: Int?,
    val company: String?,
    val name: String,
    val phone_no: String,
    val services: String,
    val charges: String,
    val address: String,
    val city: String,
    val country : String
)
