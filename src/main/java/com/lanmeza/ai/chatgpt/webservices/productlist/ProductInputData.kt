/*
 * A plain holder with no Gson annotations; RetrofitController sends only pageNumber and limit from
 * it.
 */
package com.lanmeza.ai.chatgpt.webservices.productlist

/**
 * Paging and filter values of a list request.
 */
class ProductInputData {
    var limit: String? = null
    var pageNumber: String? = null
    var userId: String? = null
    var status: String? = null
}
