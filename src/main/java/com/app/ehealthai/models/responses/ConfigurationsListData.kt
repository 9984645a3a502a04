/*
 * Wraps a nullable list of configuration entries together with a message string.
 */
package com.app.ehealthai.models.responses

data class ConfigurationsListData(
    val configurations: List<ConfigurationsData>?,
    val message: String
)
