/*
 * Declares three click callbacks: two pass product, owner, category and subcategory strings, and
 * one passes a ProductsData object with an isEdit flag.
 */
package com.lanmeza.ai.chatgpt.settings

import com.lanmeza.ai.chatgpt.webservices.productlist.ProductsData

interface OnOptionClickListener {
    fun onProductItemClicked(
        productId: String,
        productName: String,
        userName: String,
        catId: String,
        subCatId: String
    )
    fun onUpgradeClicked(
        productId: String,
        productName: String,
        userName: String,
        catId: String,
        subCatId: String
    )
    fun onProductItemClicked(productDat: ProductsData,isEdit:Boolean)
}
