/*
 * One search result entry holding coordinates, distance, personal, practice and contact fields,
 * all as strings.
 */
package com.app.ehealthai.models.responses

data class NearbydocDataold(
    val id: String,
    val pc_lat: String,
    val pc_lng: String,
    val distance: String,
    val fname: String,
    val lname: String,
    val degrees: String,
    val experience: String,
    val gender: String,
    val phonecell: String,
    val physician_type: String,
    val rating: String,
    val name: String,
    val phone: String,
    val street: String,
    val city: String,
    val state: String,
    val pos_code: String

)
