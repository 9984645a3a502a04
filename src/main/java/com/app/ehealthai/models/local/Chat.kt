package com.app.ehealthai.models.local

/**
 * One chat message as the chat store keeps it. The defaults give the no-argument constructor that
 * the store needs to rebuild a message.
 */
data class Chat(
    val senderId: String = "",
    val timeStamp: String = "",
    val message: String = ""
)
