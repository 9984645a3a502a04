package com.app.ehealthai.models.local

/**
 * One chat message as stored in the chat database. Every field has a default, so the database can
 * build it with no arguments.
 */
data class Chat(
    var senderId: String = "",
    var receiverId: String = "",
    var message: String = "",
    var type: String = "",
    var timeStamp: String = ""
)
