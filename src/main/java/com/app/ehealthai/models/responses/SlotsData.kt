/*
 * Pairs an interval string with open_slots, whose ArrayList stays mutable despite val.
 */
package com.app.ehealthai.models.responses

data class SlotsData(
    val interval: String,
    val open_slots: ArrayList<String>
)
