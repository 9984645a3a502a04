package com.app.ehealthai.models.responses

/**
 * configurations may be null here too; null is distinct from empty.
 */
data class ConfigurationsListDataa(
    val configurations: List<ConfigurationsDataa>?,
    val message: String
)
