/*
 * Holds one city option with its country, country code, option id and title.
 */
package com.app.ehealthai.models.responses

data class CityData(
    val country: String,
    val option_id: String,
    val title: String,
    val country_code: String
)
