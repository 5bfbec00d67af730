/*
 * Declares a single callback that receives the current visible item position.
 */
package com.lanmeza.ai.chatgpt.utils

interface LazyProductLoading {

    fun onProductLoadRequired(currentVisibleItem :Int)
}
