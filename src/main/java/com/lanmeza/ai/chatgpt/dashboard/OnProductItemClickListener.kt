/*
 * A pair of callbacks for product lists: one opens a product with its ids and names, the other
 * toggles its favourite state on the icon it is given.
 */
package com.lanmeza.ai.chatgpt.dashboard

import androidx.appcompat.widget.AppCompatImageView

interface OnProductItemClickListener {
    fun onProductItemClicked(
        productId: String?,
        productName: String?,
        userName: String?,
        catId: String?,
        subCatId: String?
    )

    fun onFavoriteClicked(productId: String?, ivFav: AppCompatImageView)
}
