/*
 * Wraps a single token string that has a default when no argument is given.
 */
package com.app.ehealthai.models.local.Notification

data class Token(val token: String = "")
