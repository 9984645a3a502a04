/*
 * Pairs a configuration key name with its value name as one entry.
 */
package com.app.ehealthai.models.responses

data class ConfigurationsData(
    val key_name: String,
    val value_name: String
)
