/*
 * Holds one read-only status string that defaults to empty.
 */
package com.lanmeza.ai.chatgpt.webservices.chat

class ChatSentStatus {

    val status: String = ""

}
