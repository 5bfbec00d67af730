/*
 * Mutable holder for one offer message: sender, owner, product and text, with every field starting
 * empty.
 */
package com.lanmeza.ai.chatgpt.webservices.makeanoffer

class MakeAnOfferData {

    var userId: String = ""
    var senderId: String = ""
    var senderName: String = ""
    var ownerName: String = ""
    var type: String = ""
    var email: String = ""
    var subject: String = ""
    var message: String = ""
    var productId: String = ""
    var productName: String = ""
}
