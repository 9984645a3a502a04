package com.app.ehealthai.models

/**
 * One group of the home drawer, known by its title; a data class, so it works as a map key.
 */
data class GroupListItem(
    val title: String
)
